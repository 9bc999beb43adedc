package com.galtenor.kxqp.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ui.UpdateActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the update path:
 * <pkg>.action_check_new_version asks the update server (UpdateUrlBuilder's check URL, reply read
 * by UpdateInfoParser) and, for a newer version it should announce, opens UpdateActivity with the
 * Bundle "fromCkService";
 * <pkg>.action.checkcomp runs the component update check (DownloadComponentService), which sends
 * back one <pkg>.action.dcomp per component;
 * <pkg>.action.dcomp (and "downfile") downloads urlpath into filepath/filename, broadcasting
 * <pkg>.download.progress (progress 0..99) while it runs and <pkg>.download.finished (progress 100)
 * when the file is complete and its md5, when given, matches.
 * The service stops itself when no work is left.
 */
public class CKService extends Service implements ThreadListener {

    private static final String TAG = "CKService";
    private static final int TIMEOUT = 15000;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private int pending = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        String pkg = getPackageName();
        if (action == null) {
            stopIfIdle();
        } else if (action.equals(pkg + ".action_check_new_version")) {
            submit(new Runnable() {
                @Override
                public void run() {
                    checkNewVersion();
                }
            });
        } else if (action.equals(pkg + ".action.checkcomp")) {
            new DownloadComponentService(this, this).handleDownloadIntent(intent);
        } else if (action.equals(pkg + ".action.dcomp") || action.equals("downfile")) {
            submit(new Runnable() {
                @Override
                public void run() {
                    download(intent);
                }
            });
        } else {
            stopIfIdle();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    private synchronized void begin() {
        pending++;
    }

    private synchronized void done() {
        pending--;
        stopIfIdle();
    }

    private synchronized void stopIfIdle() {
        if (pending <= 0) {
            pending = 0;
            stopSelf();
        }
    }

    private void submit(final Runnable task) {
        begin();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    Log.e(TAG, "task failed: " + e);
                } finally {
                    done();
                }
            }
        });
    }

    @Override
    public void onThreadStart(Thread thread) {
        begin();
    }

    @Override
    public void onThreadEnd(Thread thread) {
        done();
    }

    // update check

    private void checkNewVersion() {
        VersionManager.getInstance().setContext(this);
        UpdateUrlBuilder builder = UpdateUrlBuilder.getInstance(this);
        String url = builder.buildCheckUrl(1);
        HttpURLConnection conn = null;
        AppInfo info = null;
        try {
            conn = open(url);
            InputStream in = conn.getInputStream();
            info = UpdateInfoParser.getInstance().parseUpdateInfo(in);
        } catch (Exception e) {
            Log.e(TAG, "checkNewVersion: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (info == null) {
            return;
        }
        // UpdateInfoParser keeps the <upl> attributes under these getters: vc, vn, url, md5, sz,
        // showDialog, content.
        String versionCode = info.getPackageName();
        String showDialog = info.getVersion();
        int serverCode;
        try {
            serverCode = Integer.parseInt(versionCode);
        } catch (Exception e) {
            return;
        }
        if (!builder.isNewerVersion(builder.getVersionCode(), serverCode)
                || !("2".equals(showDialog) || "3".equals(showDialog))) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", versionCode);
        bundle.putString("verName", info.getMd5());
        bundle.putString("url", info.getIconUrl());
        bundle.putString("md5", info.getDownloadUrl());
        bundle.putFloat("size", parseFloat(info.getSize()));
        bundle.putString("showDialog", showDialog);
        bundle.putString("content", info.getCategory());
        Intent intent = new Intent(this, UpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromCkService", bundle);
        startActivity(intent);
    }

    private static float parseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0f;
        }
    }

    // download

    private void download(Intent intent) {
        String urlPath = intent.getStringExtra("urlpath");
        String fileName = intent.getStringExtra("filename");
        String filePath = intent.getStringExtra("filepath");
        String md5 = intent.getStringExtra("md5");
        if (TextUtils.isEmpty(urlPath)) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = getFilesDir().getParent() + File.separator + "apk";
        }
        File dir = new File(filePath);
        dir.mkdirs();
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        boolean complete = false;
        try {
            conn = open(urlPath);
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    broadcast(".download.progress", progress, fileName, urlPath);
                }
            }
            out.close();
            out = null;
            complete = total <= 0 || done == total;
        } catch (Exception e) {
            Log.e(TAG, "download " + urlPath + ": " + e);
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (complete && !TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(fileMd5(temp))) {
            Log.e(TAG, "download " + urlPath + ": md5 does not match");
            complete = false;
        }
        if (!complete) {
            temp.delete();
            return;
        }
        target.delete();
        if (temp.renameTo(target)) {
            broadcast(".download.finished", 100, fileName, urlPath);
        }
    }

    private void broadcast(String suffix, int progress, String fileName, String urlPath) {
        Intent intent = new Intent(getPackageName() + suffix);
        intent.setPackage(getPackageName());
        intent.putExtra("progress", progress);
        intent.putExtra("filename", fileName);
        intent.putExtra("urlpath", urlPath);
        intent.putExtra("pkg", getPackageName());
        sendBroadcast(intent);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    private static String fileMd5(File file) {
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
