package com.mibelor.maid;

import java.util.Map;

/**
 * The app-list downloader PlatformSdk reaches by reflection (VersionManager implements it).
 */
public interface AppListApi {

    boolean downloadApp(String pkg);

    boolean downloadAppIcon(String pkg);

    Map<String, Map> getAllAppList();

    Map<String, Object> getAppDetails(String pkg);

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    void removeApp(String pkg);

    void setGameUrl(String gameUrl);

    void setPlatformUrl(String platformUrl);

    void stopDownloadingApp(String pkg);

    void useCustomizedDownloadNotify(boolean use);
}
