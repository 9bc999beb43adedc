package com.mibelor.maid;

import android.content.Context;

import java.util.Map;

/**
 * The sdkAction API the engine facade (PlatformSdk) offers.
 */
public interface SdkApi {

    void backupAppData(String apkPath, String backupPath);

    void clearAppData(String pkg);

    void clearAppDataByPkgName(String pkg);

    boolean downloadApp(String pkg);

    boolean downloadAppIcon(String pkg);

    Map<String, Map> getAllAppList();

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    boolean isVmRunnable(String pkg);

    boolean makeAppCache(String pkg);

    void removeApp(String pkg);

    void restoreAppData(String apkPath, String backupPath);

    void sdkExit();

    void sdkInit(Context context);

    void setGameUrl(String gameUrl);

    void setPlatformUrl(String platformUrl);

    boolean startApp(String pkg);

    void stopDownloadingApp(String pkg);

    void useCustomizedDownloadNotify(boolean use);
}
