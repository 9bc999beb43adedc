/*
 * Handles a download request intent: it reads its extras, logs them, and starts a worker thread
 * that may ask VersionManager for update entries. The listener is told when that thread starts and
 * when it ends. Each entry that passes the size and network rules is forwarded to CKService as an
 * intent with action "<package>.action.dcomp". The target directory is chosen from external
 * storage availability and free space, falling back to the app's private data directory.
 */
package com.galtenor.kxqp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.mibelor.maid.main.GlobalConfig;
import com.galtenor.kxqp.GameUtilBuild;

import java.io.File;
import java.util.List;

public class DownloadComponentService extends BaseService {
    /**
     * Receives onThreadStart and onThreadEnd from the worker thread started by
     * handleDownloadIntent.
     */
    private ThreadListener listener;
    private static PowerManager.WakeLock wakeLock = null;
    private static String cachePath;
    private Context context;
    /**
     * Static, so it is shared by all instances; each handleDownloadIntent call overwrites it from
     * the "canceldownloading" extra.
     */
    private static boolean cancelDownloading = false;

    public DownloadComponentService(ThreadListener threadListener, Context context) {
        super(context);
        this.context = context;
        listener = threadListener;
    }

    /**
     * Does nothing for a null or empty list; null entries and entries whose size string is exactly
     * "0" are skipped.
     */
    private void startUpdates(List<UpdateInfo> updateInfos) {
        if (updateInfos == null || updateInfos.size() == 0)
            return;
        for (UpdateInfo updateInfo : updateInfos) {
            if (updateInfo == null)
                continue;
            if (updateInfo.size.equals("0"))
                continue;
            Log.d("DownloadComponentService", "check update updateInfo.type:" + updateInfo.type);
            // Large non-core components are only fetched over Wi-Fi unless forced
            if (!updateInfo.type.equals("zip")&&  !updateInfo.type.equals("main") && !updateInfo.type.equals("_jar")) {
                // A size that is not numeric makes parseInt throw here, outside the try, which
                // ends the loop. Example: "524288" is below 1048576 and is sent on any network,
                // while "2097152" is sent only on Wi-Fi or when force is set.
                if (Integer.parseInt(updateInfo.size) < (1 << 20))
                    ;
                else if (GameUtilBuild.checkWifiState(context) || updateInfo.force) ;
                else
                    continue;
            }
            // Carries the file name, target directory, URL, md5, type, version, force and size of
            // one entry.
            Intent intent = new Intent(context, CKService.class);
            intent.setAction(context.getPackageName() + ".action.dcomp");
            intent.putExtra("filename", fileNameFromUrl(updateInfo.url));
            intent.putExtra("filepath", getDownloadPath());
            intent.putExtra("urlpath", updateInfo.url);
            intent.putExtra("md5", updateInfo.md5);
            intent.putExtra("type", updateInfo.type);
            intent.putExtra("version", updateInfo.version);
            intent.putExtra("force", updateInfo.force);
            intent.putExtra("size", updateInfo.size);

            // Limits delivery of the intent to this app's own package.
            intent.setPackage(context.getPackageName());
            // A failed send is swallowed, so the remaining entries are still sent.
            try {
                sendServiceIntent(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * True only when the active network exists, is connected and is of mobile type; any exception
     * gives false.
     */
    private boolean isMobileConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example with the default flag 259 (256+2+1): masks 1 and 2 are set, while masks 4 and 512
     * are not.
     */
    private boolean hasFlag(int arg0, int mask) {
        return (arg0 & mask) != 0;
    }

    private String fileNameFromUrl(String urlpath) {
        return urlpath.substring(urlpath.lastIndexOf("/") + 1);
    }

    //获取下载目标文件路径.
    private String getDownloadPath() {
        boolean sdcard = GlobalConfig.isExternalStorageAvailable(context);
        String sdcardRootPath = Environment.getExternalStorageDirectory().toString();
        // Shifting right by 20 divides the value by 1048576 before it is compared with 20.
        long freeSpace = GameUtilBuild.getFreeSpace(sdcardRootPath) >> 20;
        StringBuffer cachePath = null;
        //如果sdcard可用,且sdcard剩余空间大于20M,那么文件缓存在sdcard.
        if (sdcard && freeSpace > 20) {
            //这里使用"."开头的隐藏文件夹.
            cachePath = new StringBuffer(sdcardRootPath).append(File.separator).append(".").append(getFolderName());
        } else {
            //默认情况下,文件缓存在手机私有分区下./data/data/<packageName>/files 即 /data/data/<packageName>.
            cachePath = new StringBuffer(getPrivateRootPath());
        }
        // Both branches end in an "apk" subfolder of the chosen root.
        return cachePath.append(File.separator).append("apk").toString();
    }

    //获取手机非sdcard存储路径
    private String getPrivateRootPath() {
        StringBuffer res = new StringBuffer(context.getFilesDir().
                toString());
        // Drops the last path segment, so "/data/data/pkg/files" becomes "/data/data/pkg".
        return res.substring(0, res.lastIndexOf("/")).toString();
    }

    public void handleDownloadIntent(Intent intent) {
        String gameId = null;
        int gameType = 0;
        String urlpath = intent.getStringExtra("urlpath");
        String savePath = intent.getStringExtra("savePath");
        gameId = intent.getStringExtra("gameid");

        gameType = intent.getIntExtra("gametype", 0);
        // Game types 2 and 4 are treated as type 1 in the rest of the method.
        if (gameType == 2 || gameType == 4) {
            gameType = 1;
        }
        String gameLib = intent.getStringExtra("gamelib");
        intent.getStringExtra("gamename");
        intent.getBooleanExtra("patch", false);
        intent.getStringExtra("omd5");
        intent.getStringExtra("nmd5");
        String dmd5 = intent.getStringExtra("dmd5");
        intent.getStringExtra("version");
        intent.getStringExtra("level");
        intent.getStringExtra("forceUpdate");
        // With no "flag" extra, 259 is used, which sets bits 256, 2 and 1.
        int flag = intent.getIntExtra("flag", 259);
        boolean autoDownload = intent.getBooleanExtra("autodl", false);
        hasFlag(flag, 256);
        boolean owenShortcut = hasFlag(flag, 512);
        boolean fit = hasFlag(flag, 1);
        boolean run = hasFlag(flag, 2);

        String notifytitle = intent.getStringExtra("notifytitle");
        String notifymsg = intent.getStringExtra("notifymsg");
        boolean evtnotify = hasFlag(flag, 4);
        boolean check = intent.getBooleanExtra("check", false);

        String iconurl = intent.getStringExtra("iconurl");
        String iconurl1 = intent.getStringExtra("iconurl1");
        String iconpath = intent.getStringExtra("iconpath");
        // Written to the static field, so it affects every instance.
        cancelDownloading = intent.getBooleanExtra("canceldownloading", false);
        boolean checkPeriod = intent.getBooleanExtra("checkPeriod", false);
        boolean dl = false;

        // dl ends up true when iconurl is null or does not start with "http", compared
        // case-insensitively.
        if (iconurl != null && iconurl.toLowerCase().startsWith("http"))
            dl = false;
        else {
            dl = true;
        }
        boolean alarmCheck = intent.getBooleanExtra("alarmcheck", false);

        VersionManager vm = null;
        int upgradeDownload = intent.getIntExtra("upgradeDownload", 0);
        String getTime = intent.getStringExtra("gettime");
        if (getTime != null && getTime.length() > 0) {
            int time = Integer.parseInt(getTime);
        }

        vm = VersionManager.getInstance();
        vm.setContext(context);
        Log.d("DownloadComponentService", "gameId:" + gameId + " check:" + check +
                " gameLib:" + gameLib + " url:" + urlpath + " gameType:" + gameType + "  savePath:" + savePath + " dmd5:" + dmd5 +
                " autodl:" + autoDownload + " downloadGame:" + dl + " alarmCheck:" + alarmCheck +
                " owenShortcut" + owenShortcut);

        // Final copies let the anonymous Thread read these values.
        final VersionManager vm_ = vm;
        final boolean check_ = check;
        final boolean dl_ = dl;
        final boolean alarmCheck_ = alarmCheck;

        // onThreadStart is called first, and onThreadEnd is called on both exit paths.
        new Thread() {
            public void run() {
                listener.onThreadStart(this);
                getFolderName();
                boolean connected = isMobileConnected();
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> apps = am
                        .getRunningAppProcesses();
                // Alarm checks return here, after the listener is told the thread has ended.
                if (alarmCheck_) {
                    listener.onThreadEnd(this);
                    return;
                }

                // An update query runs only when check is false. If checkPeriod is also set, it
                // runs only while checkWifiState reports true.
                if (!check_) {
                    //检查是否可以更新.
                    GameUtilBuild.checkWifiState(context);
                    Log.d("DownloadComponentService", "check update checkPeriod = " + checkPeriod);
                    if (!checkPeriod || GameUtilBuild.checkWifiState(context)) {
                        Log.d("DownloadComponentService", "check update canUpdate");
                        // startUpdates accepts a null or empty result, so either one simply sends
                        // nothing.
                        List<UpdateInfo> updateInfos = vm_.queryUpdateInfo(3000, 3000, false);
                        startUpdates(updateInfos);
                    }
                }
                // Reached on the normal path after any updates have been sent.
                listener.onThreadEnd(this);
            }
        }.start();
    }
}
