package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.main.BrowserHelper;
import com.mibelor.maid.main.ArmBean;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.ThreadPoolUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * An own-server ad (a banner with address, title, icon and slot) and the downloader of the files
 * such ads and the 64-bit helpers point at. A download saves the last path segment of the address
 * in the save folder and broadcasts <pkg>.download.progress (extras pkg, urlpath, progress,
 * filename) while it runs and <pkg>.download.finished (progress 100) at the end.
 */
public class AdTracker {
    private static final String TAG = "AdTracker";

    /** Told once a download has been handed to the worker (or found complete). */
    public interface Listener {
        void onFinish();
    }

    public interface FinishListener extends Listener {
    }

    public interface OnFinishListener extends Listener {
    }

    public Bitmap bitmap;
    public volatile boolean canceled;
    public Listener finishListener;
    public Listener listener;
    public boolean foreground;
    public String resolvedUrl;

    private Context context;
    private String url;
    private String name;
    private String icon;
    private int pos = -1;
    private int adSource;
    private int adFlagUpload;
    private String adBid;
    private String md5;
    private int fileSize;
    private boolean checkMd5;
    private boolean visible = true;
    private volatile boolean running;

    public AdTracker() {
    }

    public AdTracker(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    // ---- the ad record ----

    /** Loads the banner of the slot whose "adSwitcher" keys start with prefix. */
    public void setPref(String prefix) {
        if (context == null || prefix == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        setUrl(prefs.getString(prefix + "url", null));
        setName(prefs.getString(prefix + "name", null));
        setPos(prefs.getInt(prefix + "pos", -1));
        setIcon(prefs.getString(prefix + "ic", null));
        resolvedUrl = resolveUrl(context);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public boolean isValidTitle(String title) {
        return !TextUtils.isEmpty(title) && !"null".equals(title);
    }

    /** Sets the icon (a file path or an address) and loads it when it is at hand. */
    public void setIcon(String icon) {
        this.icon = icon;
        bitmap = null;
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        String path = icon.startsWith("file://") ? icon.substring(7) : icon;
        if (new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            bitmap = ImageLoaderUtil.getInstance().getBitmap(icon);
        }
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    /** The banner's slot in the carousel. */
    public int getBannerId() {
        return pos;
    }

    public void setAd_source(int adSource) {
        this.adSource = adSource;
    }

    public int getAd_source() {
        return adSource;
    }

    public void setAd_flag_upload(int flag) {
        this.adFlagUpload = flag;
    }

    public int getAd_flag_upload() {
        return adFlagUpload;
    }

    public void setAd_bid(String bid) {
        this.adBid = bid;
    }

    public String getAd_bid() {
        return adBid;
    }

    /** The address to open: the ad's address with a scheme. */
    public String resolveUrl(Context context) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String u = url.trim();
        return u.contains("://") ? u : "http://" + u;
    }

    /** Follows a tapped banner: an apk is downloaded, anything else opens in a browser. */
    public void reportClick() {
        if (context == null) {
            return;
        }
        String target = TextUtils.isEmpty(resolvedUrl) ? resolveUrl(context) : resolvedUrl;
        if (TextUtils.isEmpty(target)) {
            return;
        }
        if (fileName(target).toLowerCase().endsWith(".apk")) {
            setUrl(target);
            start();
        } else {
            BrowserHelper.openUrl(context, null, target);
        }
    }

    // ---- the download ----

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** The expected size in bytes, for progress when the server sends no length. */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setCheckMd5(boolean checkMd5) {
        this.checkMd5 = checkMd5;
    }

    /** Whether the caller shows a progress dialog for this download. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isShowUi() {
        return visible;
    }

    /** Downloads and opens the installer for it. */
    public void start() {
        download(false, true, false);
    }

    public void startDownload() {
        start();
    }

    /** Downloads unless the file is already there; true when it is. */
    public boolean checkAndDownload(boolean force) {
        return download(force, false, false);
    }

    /**
     * Downloads the address into getSaveDir(useDataPath). A complete file already there (right
     * md5 when checked) is not fetched again unless force. Returns true when the file was already
     * complete; install opens the system installer once the file is complete.
     */
    public boolean download(boolean force, final boolean install, boolean useDataPath) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        final File file = new File(getSaveDir(context, useDataPath), fileName(url));
        if (!force && file.isFile() && isComplete(file)) {
            notifyFinished();
            broadcast(".download.finished", 100, file.getName());
            if (install) {
                installApk(file);
            }
            return true;
        }
        if (running) {
            return false;
        }
        running = true;
        canceled = false;
        foreground = true;
        final String address = url;
        ThreadPoolUtil.executeIo(new Runnable() {
            @Override
            public void run() {
                boolean ok = fetch(address, file);
                running = false;
                foreground = false;
                if (ok) {
                    broadcast(".download.finished", 100, file.getName());
                    if (install) {
                        installApk(file);
                    }
                } else if (!canceled) {
                    onError();
                }
            }
        });
        notifyFinished();
        return false;
    }

    private void notifyFinished() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
        if (listener != null) {
            listener.onFinish();
        }
    }

    private boolean isComplete(File file) {
        if (checkMd5 && !TextUtils.isEmpty(md5)) {
            return md5.equalsIgnoreCase(md5Of(file));
        }
        return file.length() > 0;
    }

    private boolean fetch(String address, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() / 100 != 2) {
                Log.e(TAG, "download " + address + ": http " + conn.getResponseCode());
                return false;
            }
            long total = conn.getContentLength();
            if (total <= 0) {
                total = fileSize;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[16 * 1024];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                if (canceled) {
                    return false;
                }
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        broadcast(".download.progress", percent, file.getName());
                    }
                }
            }
            out.close();
            out = null;
            if (checkMd5 && !TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(tmp))) {
                Log.e(TAG, "download " + address + ": md5 mismatch");
                return false;
            }
            file.delete();
            return tmp.renameTo(file);
        } catch (Exception e) {
            Log.e(TAG, "download " + address + ": " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            tmp.delete();
        }
    }

    /** A failed 64-bit helper download goes back to ArmAppManager's retry dialog. */
    private void onError() {
        ArmBean arm = ArmAppManager.getInstance().getCurrentArmBean();
        if (arm != null && TextUtils.equals(arm.getDownUrl(), url)) {
            ArmAppManager.getInstance().downloadError(context);
        }
    }

    private void broadcast(String suffix, int progress, String fileName) {
        Intent intent = new Intent(context.getPackageName() + suffix);
        intent.setPackage(context.getPackageName());
        intent.putExtra("pkg", "");
        intent.putExtra("urlpath", url);
        intent.putExtra("progress", progress);
        intent.putExtra("filename", fileName);
        context.sendBroadcast(intent);
    }

    private void installApk(File file) {
        if (!file.getName().toLowerCase().endsWith(".apk")) {
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "install " + file + ": " + e);
        }
    }

    private static String fileName(String address) {
        String path = address;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String md5Of(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // ---- where downloads go ----

    /** The app's own files when useDataPath (or without external storage), else its external files. */
    public static String getSaveDir(Context context, boolean useDataPath) {
        File dir = null;
        if (!useDataPath && GlobalConfig.isExternalStorageAvailable(context)) {
            dir = context.getExternalFilesDir("download");
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getSavePath(Context context) {
        return getSaveDir(context, false);
    }

    public static String getDownloadPath(Context context) {
        return getSaveDir(context, false);
    }
}
