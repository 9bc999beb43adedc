package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.DownloadInfo;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.ads.NativeListAd;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/*
 * Grid adapter for app shortcuts: starts, downloads, opens and uninstalls apps and games.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter{
    /**
     * When true, the app lock check is bypassed in startGame.
     */
    public boolean isPrivate;
    protected Context mContext;

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView arrow;
        ImageView adBadge;
        TextView title;
        CpView cpView;
    }

    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class AdGridItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView advHintImage;
        ImageView statusIcon;
        CpView progressBar;
        TextView title;
        ImageView badge2;
        GameStatusInfo gifView;
        int position;
    }


    /**
     * Set when the installer is opened for an unsupported app; shared across all adapters.
     */
    public static String sInstallPackageName;

    public String mStartPath;

    private SettingStore statistics;
    
    private List<AppInfo> offLineData;
    
    private List<AppInfo> offLineDataCc;
    
    private AppInfo offLineAppInfo;
    
    private NativeListAd nativeListAdCc;

    private Handler mHandler;

    /**
     * Starts a download of the app's game package through this app's own download service. It
     * stops early with no network, with the ad flag bit set on a manual start, or when the
     * matching entry's resource is unknown. Only the first matching entry with a save path is
     * sent.
     */
    public void startDownloadApk(AppInfo appInfo, boolean autoInstall) {
        VersionManager instance = VersionManager.getInstance();
        instance.init(mContext);
        Log.d("AppShortcutGridAdapter", "startD appInfo.getDownloadStatus = "
                + appInfo.getDownloadStatus() + ", getPlayTime = " + appInfo.getPlayTime());
        ConnectivityManager connectivityManager =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The network counts only when an active network exists and is both available and
        // connected. Otherwise error dialog type 1 is shown and nothing is queued.
        boolean isNetAvailable = activeNetworkInfo!=null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
        if(!isNetAvailable){
            showErrorDialog(appInfo,1);
            return;
        }

        // Auto-installs skip this check. A flag that is not a number counts as 0, so it never
        // routes to the ad dialog.
        if(!autoInstall){
            int flag = 0;
            try{
                flag = Integer.parseInt(appInfo.getFlag());
            }catch (Exception e) {
            }
            // Bit 16384 sends the user to the ad dialog instead of downloading. For example, flag
            // "16388" (16384 + 4) has the bit set; "4" does not.
            int ad = flag & 16384;
            if(ad == 16384){
                showAdToastDialog(appInfo, 1);
                return;
            }
        }
        // The current app is set only after the network and ad checks pass.
        instance.setCurrentApp(appInfo);

        List<DownloadInfo> autoList = instance.getAutoDownloadList();
        Log.e("AppShortcutGridAdapter", "autoList"+ autoList.size());
        if (autoList != null) {
            // With an empty list and no app_list.config on disk, the list is reloaded and the
            // bundled config/config.xml asset is copied to that path. An empty or unreadable asset
            // writes nothing, and read errors are ignored, so the download still goes on with the
            // reloaded list.
            if (autoList.size() == 0) {
                File f = new File(instance.getBasePath() + "game_res/3rd/config/app_list.config");
                if(!f.exists()){
                    autoList = instance.loadAppList();
                    String appListContent = "";
                    boolean writeConfig = false;
                    AssetManager asset = ResourceUtil.getResourceContext(mContext).getAssets();
                    InputStream stream = null;
                    try {
                        stream = asset.open("config/config.xml");
                        int size = stream.available();
                        if (size > 0) {
                            byte[] buffer = new byte[size];
                            stream.read(buffer);
                            appListContent = new String(buffer, "utf-8");
                            writeConfig = true;
                        }
                    } catch (IOException e1) {
                    }
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                    }
                    if (writeConfig) {
                        instance.writeFile(instance.getBasePath() + "game_res/3rd/config/app_list.config",
                                appListContent);
                    }
                }
             }

            // An entry matching this game id whose resource cannot be found ends the whole call
            // with error dialog type 0, before its save path is looked at.
            for (DownloadInfo item : autoList) {
                if(item.gameId.equals(appInfo.getGameId())){
                    if(instance.findResource(item.resource) == null){
                        showErrorDialog(appInfo,0);
                        return;
                    }
                }
                if (item.savePath == null || !item.gameId.equals(appInfo.getGameId())) {
                    continue;
                }   
                // The .cfg goes next to the file for game type 0, and into a "downloading/"
                // sibling of "jar/" otherwise. Example: savePath "/s/g/jar/a.jar", gameLib "x"
                // gives "/s/g/downloading/x.cfg". savePath "/s/g/a.apk" with type 0 gives
                // "/s/g/x.cfg". savePath must contain "/" (type 0) or "jar/" (other types), or
                // substring throws.
                String saveCfgPath = item.gameType == 0 ? (item.savePath.substring(0, item.savePath.lastIndexOf("/")) + "/") : (item.savePath.substring(0, item.savePath.indexOf("jar/")) + "downloading/");
                saveCfgPath += item.gameLib + ".cfg";
                File saveCfgFile = new File(saveCfgPath);
                // An existing .cfg is kept as is; it is only written when missing.
                if(!saveCfgFile.exists()){
                    instance.saveDownloadConfig(saveCfgPath, item);
                }
                Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                intent.putExtra("gameid", item.gameId);
                intent.putExtra("version", item.version);
                intent.putExtra("level", item.level);
                intent.putExtra("forceUpdate", item.forceUpdate);
                intent.putExtra("gamename", item.gameName);
                intent.putExtra("gamelib", item.gameLib);
                intent.putExtra("urlpath", item.urlPath);
                intent.putExtra("gametype", item.gameType);
                intent.putExtra("savePath", item.savePath);
                intent.putExtra("patch", item.patch);
                intent.putExtra("omd5", item.oldMd5);
                intent.putExtra("nmd5", item.newMd5);
                intent.putExtra("dmd5", item.diffMd5);
                // These downloads are always marked as not automatic, and bit 4 is always added to
                // the entry's flag. For example, flag 1 is sent as 5.
                intent.putExtra("autodl", false);
                intent.putExtra("flag", item.flag|4);
                intent.putExtra("notifytitle", item.notifyTitle);
                intent.putExtra("notifymsg", item.notifyMsg);
                intent.putExtra("gettime", appInfo.getGetime());
                // The icon URL is passed only when it does not start with "http", compared
                // case-insensitively.
                if (item.iconUrl != null && !item.iconUrl.toLowerCase().startsWith("http")) {
                    intent.putExtra("iconurl", item.iconUrl);
                }
                Log.d("AppShortcutGridAdapter", "startDownloadApk detail.icon="+item.iconUrl);
                // The explicit package keeps the download intent inside this app.
                intent.setPackage(mContext.getPackageName());
                mContext.startService(intent);
                // Download progress goes to state 2 at 0 at once, without waiting for the service.
                setDownloadProgress(item.gameId, 2, 0);
                // The toast and the count of kind 2 apply only when adt is exactly "0".
                if ("0".equals(appInfo.getAdt())) {
                    int string = mContext.getResources().getIdentifier("downloading", "string", mContext.getPackageName());
                    // getIdentifier returns 0 when the string resource is missing; the toast is
                    // then skipped.
                    if (string != 0) {
                        Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
                    }
                    if (this.statistics != null) {
                        statistics.setCount(appInfo.getGameId(), 2, this.statistics.getCount(offLineAppInfo.getGameId(), 2)+1);
                    } else {
                        SettingStore ps=SettingStoreFactory.getStatistics();
                        ps.init(mContext);
                        ps.setCount(appInfo.getGameId(), 2, ps.getCount(offLineAppInfo.getGameId(), 2)+1);
                    }
                }
                break;
            }
        }
    }

    public void startGame(final AppInfo appInfo) {
        startGame(appInfo, true);
    }

    /**
     * isCC true takes the path that may defer the launch through the handler; false always
     * launches at once.
     */
    public void startGame(final AppInfo appInfo, boolean isCC) {
        if(mContext == null){
            return;
        }
        File tmpFile = null;
        StatReporter.report(mContext, "460", appInfo.getAppPackageName(), "app_a000" , "1", "1", null);
        PlatformSdk adLoaderManager = PlatformSdk.getInstance();
        boolean support = adLoaderManager.isSupported(mContext, appInfo.getPath());
        if (support) {
            if (isCC) {
                tmpFile = new File("/data/data/" + mContext.getPackageName() + "/tmpSyncFile");

                boolean thirdapp = ApkInfoHelper.isThirdPartyApp(appInfo.getPath());
                // On unrooted devices, or for third-party apps, the launch is handed to handler
                // message 7 after 2500 ms. Pending messages are removed first, so only the latest
                // tap stays queued. This branch records no statistics.
                if (!ApkInfoHelper.isRooted() || thirdapp) {
                    // hand the app to the handler after 2.5 seconds
                    mHandler.removeMessages(7);
                    Message msg = mHandler.obtainMessage(7);
                    msg.obj = appInfo;
                    mHandler.sendMessageDelayed(msg, 2500);
                } else {
                    // Locked apps open the lock screen instead of launching, unless this adapter
                    // is private.
                    if (LockAppChecker.getInstance().isLocked(mContext, appInfo) && !isPrivate) {
                        Intent intent = new Intent("show_lock_app");
                        // Intent.setPackage exists only from API 4.
                        if (Build.VERSION.SDK_INT >= 4) {
                            intent.setPackage(mContext.getPackageName());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("path", appInfo.getPath());
                        bundle.putString("packageName", appInfo.getAppPackageName());
                        bundle.putString("iconPath", appInfo.getIconPath());
                        bundle.putInt("uid", appInfo.getUid());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        SharedPreferences settingsConfig = null;
                        // MODE_MULTI_PROCESS (API 11+) makes the preferences reread values written
                        // by other processes.
                        settingsConfig = mContext.getSharedPreferences(
                            "settings",
                            Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                        boolean speedModeOn = settingsConfig.getBoolean("speed_mode_on", false);
                        boolean never_remind = settingsConfig.getBoolean(appInfo.getAppPackageName()
                            + "_never_remind", false);
                        // Acceleration is tried only when speed mode is on, the package has not
                        // opted out, the package is accelerable and acceleration is running. The
                        // callback launches the app whatever the result.
                        if (speedModeOn && !never_remind) {
                            boolean ret = ApkInfoHelper.getInstance().isAccelerable(appInfo.getAppPackageName(), mContext);
                            boolean isRunning = ApkInfoHelper.getInstance().isAccelerationRunning(mContext);
                            if (isRunning && ret) {
                                final AppInfo pkg = appInfo;
                                Accelerator accelerater= new Accelerator();
                                accelerater.init(mContext);
                                accelerater.accelerate(appInfo.getAppPackageName(),  new Accelerator.AccelerationCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        PlatformSdk adLoaderManager = PlatformSdk.getInstance();
                                        adLoaderManager.startApp(mContext, pkg.getPath(), pkg.getAppPackageName(),pkg.getUid(),pkg.withPlugin);
                                    }
                                });
                            } else {
                                adLoaderManager.startApp(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                            }
                        } else {
                            adLoaderManager.startApp(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                        }
                    }
                    // Only adt "0" apps are counted as kind 1 starts. A stored "_dtime" for the
                    // package is cleared and the grid refreshed.
                    if ("0".equals(appInfo.getAdt())) {
                        if (this.statistics != null) {
                            this.statistics.setCount(appInfo.getGameId(),1, this.statistics.getCount(appInfo.getGameId(),1) + 1);
                        } else {
                            SettingStore ps=SettingStoreFactory.getStatistics();
                            ps.init(mContext);
                            ps.setCount(appInfo.getGameId(),1, ps.getCount(appInfo.getGameId(),1) + 1);
                        }
                        SharedPreferences playtime = mContext.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                        long time = playtime.getLong(appInfo.getAppPackageName() + "_dtime", 0);
                        if (time != 0) {
                            playtime.edit().remove(appInfo.getAppPackageName() + "_dtime").commit();
                            notifyDataSetChanged();
                        }
                    }
                }
            } else {
                if (LockAppChecker.getInstance().isLocked(mContext, appInfo) && !isPrivate) {
                    Intent intent = new Intent("show_lock_app");
                    if (Build.VERSION.SDK_INT >= 4) {
                        intent.setPackage(mContext.getPackageName());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("path", appInfo.getPath());
                    bundle.putString("iconPath", appInfo.getIconPath());
                    bundle.putString("packageName", appInfo.getAppPackageName());
                    bundle.putInt("uid", appInfo.getUid());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {

                    SharedPreferences settingsConfig = null;
                    settingsConfig = mContext.getSharedPreferences(
                    "settings",
                    Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                    boolean speedModeOn = settingsConfig.getBoolean("speed_mode_on", false);
                    boolean never_remind = settingsConfig.getBoolean(appInfo.getAppPackageName()
                    + "_never_remind", false);
                    if (speedModeOn && !never_remind) {
                        boolean ret = ApkInfoHelper.getInstance().isAccelerable(appInfo.getAppPackageName(), mContext);
                        boolean isRunning = ApkInfoHelper.getInstance().isAccelerationRunning(mContext);
                        if (isRunning && ret) {
                            final AppInfo pkg = appInfo;
                            Accelerator accelerater= new Accelerator();
                            accelerater.init(mContext);
                            accelerater.accelerate(appInfo.getAppPackageName(),  new Accelerator.AccelerationCallback() {
                                @Override
                                public void onResult(int result) {
                                    PlatformSdk adLoaderManager = PlatformSdk.getInstance();
                                    adLoaderManager.startApp(mContext, pkg.getPath(), pkg.getAppPackageName(),pkg.getUid(),pkg.withPlugin);
                                }
                            });
                        } else {
                            adLoaderManager.startApp(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                        }
                    } else {
                        adLoaderManager.startApp(mContext, appInfo.getPath(), appInfo.getAppPackageName(),appInfo.getUid(),appInfo.withPlugin);
                    }                        
                }
                if ("0".equals(appInfo.getAdt())) {
                    if (this.statistics != null) {
                        this.statistics.setCount(appInfo.getGameId(),1, this.statistics.getCount(appInfo.getGameId(),1) + 1);
                    } else {
                        SettingStore ps=SettingStoreFactory.getStatistics();
                        ps.init(mContext);
                        ps.setCount(appInfo.getGameId(),1, ps.getCount(appInfo.getGameId(),1) + 1);
                    }
                    SharedPreferences playtime = mContext.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                    long time = playtime.getLong(appInfo.getAppPackageName() + "_dtime", 0);
                    if (time != 0) {
                        playtime.edit().remove(appInfo.getAppPackageName() + "_dtime").commit();
                        notifyDataSetChanged();
                    }
                }
            }
            // mStartPath is recorded only for supported apps.
            mStartPath = appInfo.getPath();
            // Example: pkgs "a.b;c.d" plus new package "e.f" is stored as "a.b;c.d;e.f". The match
            // uses contains, so a package whose name is part of an existing item counts as
            // recorded. The first start time is written only while the package's stored time is 0.
            if (appInfo.getPlayTime() > 0) {
                // remember the package in the ";"-separated "pkgs" list and its first start time
                SharedPreferences playtime = mContext.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                String pkgs = playtime.getString("pkgs", "");
                boolean recorded = false;
                if (pkgs.length() > 0) {
                    String[] items = pkgs.split(";");
                    if (items != null) {
                        for (int j = 0; j < items.length; j++) {
                            if (items[j].length() > 0 && items[j].contains(appInfo.getAppPackageName())) {
                                recorded = true;
                                break;
                            }
                        }
                    }
                    if (!recorded) {
                        pkgs = pkgs + ";";
                    }
                }
                if (!recorded) {
                    String newPkgs = pkgs + appInfo.getAppPackageName();
                    playtime.edit().putString("pkgs", newPkgs).commit();
                }
                if (playtime.getLong(appInfo.getAppPackageName(), 0) == 0) {
                    playtime.edit().putLong(appInfo.getAppPackageName(), System.currentTimeMillis()).commit();
                }
            }
        } else {
            // For unsupported apps, a toast is shown, then the installed app is launched. If it is
            // not installed, the package installer is opened for its file.
            String notSupport = mContext.getResources().getString( 
                    mContext.getResources().getIdentifier("ad_not_support", "string", mContext.getPackageName()));
            Toast.makeText(mContext, notSupport, Toast.LENGTH_SHORT).show();
            try {
                Intent intent=mContext.getPackageManager()
                        .getLaunchIntentForPackage(appInfo.getAppPackageName());
                if (intent != null) {
                    mContext.startActivity(intent);
                    Activity activity = (Activity) mContext;
                } else {
                    Uri uri = Uri.fromFile(new File(appInfo.getPath()));
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                        i.setDataAndType(uri, "application/vnd.android.package-archive");
                        // The stock installer activity is tried by explicit class first. On
                        // failure, a plain ACTION_VIEW for the APK type is used.
                        i.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        mContext.startActivity(i);
                    }catch (Exception e) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                        mContext.startActivity(intent2);
                    }
                    // Remembered so the install can be matched later. The shortcut screen is
                    // closed after handing off to the installer.
                    sInstallPackageName = appInfo.getAppPackageName();
                    if (mContext instanceof ShortcutActivity) {
                        ((ShortcutActivity) mContext).finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startWifiApp(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // Bit 8 allows downloads over Wi-Fi only. For example, flag "12" has it (12 & 8 = 8). A
        // non-numeric flag throws here.
        boolean canDownload = (Integer.parseInt(appInfo.getFlag())&8) == 8 ? true : false;
        ConnectivityManager connectivityManager =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (canDownload && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            startDownloadApk(appInfo);
        }
    }    

    /**
     * Sends a cancel request for the game id to the download service. Progress is set to state 4
     * with -1 at once.
     */
    public void stopDownload(AppInfo appInfo) {
        Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
        intent.putExtra("canceldownloading", true);
        intent.putExtra("gameid", appInfo.getGameId());
        intent.setPackage(mContext.getPackageName());
        mContext.startService(intent);
        setDownloadProgress(appInfo.getGameId(), 4, -1);
    }


    @Override
    public void uninstallApp(AppInfo appinfo) {
        // Uses the plain offline list and no native ad.
        AppUninstaller adUtils = new AppUninstaller();
        adUtils.init(mContext, this, getAppInfoList(), offLineData);
        adUtils.confirmUninstall(appinfo);           
    }

    /**
     * Uses the CC offline list together with the CC native ad.
     */
    public void uninstallAppCc(AppInfo appinfo) {
        AppUninstaller adUtils=new AppUninstaller();
        adUtils.init(mContext,AppShortcutGridAdapter.this,getAppInfoList(),offLineDataCc,nativeListAdCc);
        adUtils.confirmUninstall(appinfo);
    }

    /**
     * Same link helper as uninstallAppCc, but with the plain offline list and no native ad.
     */
    public void uninstallIconLink(AppInfo appinfo) {
        AppUninstaller adUtils = new AppUninstaller();
        adUtils.init(mContext,AppShortcutGridAdapter.this,getAppInfoList(),offLineData, null);         
        adUtils.confirmUninstall(appinfo);
    }

}
