package com.mibelor.maid;

import java.io.Serializable;

/**
 * What to download for one app or component: the entry of an app list, a cfg file or a download
 * request. The alias fields (oldMd5/omd5, urlPath/url, notifyMsg/notifyMessage, ...) hold the same
 * values under the names different callers read.
 */
public class DownloadInfo implements Serializable {

    public String gameId;
    public String gameLib;
    public String packageName;
    public String gameName;
    public String url;
    public String urlPath;
    public int gameType;
    public int status;
    public String savePath;
    public String path;
    public String localPath;
    public String extra;
    public long size;
    public String version;
    public String level;
    public String forceUpdate;
    public String iconUrl;
    public String iconUrl1;
    public String iconPath;
    public String adImg;
    public String resource;
    public int downloadMode;
    public boolean patch;
    public String omd5;
    public String oldMd5;
    public String nmd5;
    public String newMd5;
    public String dmd5;
    public String diffMd5;
    public boolean autoDownload;
    public int flag;
    public String notifyTitle;
    public String notifyMessage;
    public String notifyMsg;
    public int priority;
    public int upgradeDownload;
    public String belongFfhPkg;
    public int cid;
    public String minSystem;
    public String sign;
    public String md5;
    public String adt;

    public DownloadInfo(String gameId, String gameLib, String gameName, String url, int gameType, int status,
                        String savePath, String extra, long size, String version, String level,
                        String forceUpdate, String iconUrl, int downloadMode, boolean patch, String omd5,
                        String nmd5, String dmd5, boolean autoDownload, int flag, String notifyTitle,
                        String notifyMessage) {
        this.gameId = gameId;
        this.gameLib = gameLib;
        this.packageName = gameLib;
        this.gameName = gameName;
        this.url = url;
        this.urlPath = url;
        this.resource = url;
        this.gameType = gameType;
        this.status = status;
        this.savePath = savePath;
        this.path = savePath;
        this.extra = extra;
        this.size = size;
        this.version = version;
        this.level = level;
        this.forceUpdate = forceUpdate;
        this.iconUrl = iconUrl;
        this.downloadMode = downloadMode;
        this.patch = patch;
        this.omd5 = omd5;
        this.oldMd5 = omd5;
        this.nmd5 = nmd5;
        this.newMd5 = nmd5;
        this.dmd5 = dmd5;
        this.diffMd5 = dmd5;
        this.autoDownload = autoDownload;
        this.flag = flag;
        this.notifyTitle = notifyTitle;
        this.notifyMessage = notifyMessage;
        this.notifyMsg = notifyMessage;
    }

    /** An app-list item: path is the installed file, localPath the icon file. */
    public DownloadInfo(String gameId, String packageName, String appName, String url, int gameType, int state,
                        String path, String minSystem, int size, String versionCode, String sign, String md5,
                        String localPath, int cid) {
        this(gameId, packageName, appName, url, gameType, state, path, null, size, versionCode, null, null,
                null, 0, false, null, null, null, false, 0, null, null);
        this.minSystem = minSystem;
        this.sign = sign;
        this.md5 = md5;
        this.localPath = localPath;
        this.iconPath = localPath;
        this.cid = cid;
    }

    public String getAppName() {
        return gameName;
    }

    public String getUrl() {
        return url;
    }

    public int getDownloadStatus() {
        return status;
    }

    public void setDownloadStatus(int status) {
        this.status = status;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setAdt(String adt) {
        this.adt = adt;
    }

    @Override
    public String toString() {
        return "DownloadInfo{gameId=" + gameId + ", gameLib=" + gameLib + ", gameName=" + gameName + ", url=" + url
                + ", gameType=" + gameType + ", status=" + status + ", savePath=" + savePath + ", size=" + size
                + ", version=" + version + ", flag=" + flag + ", iconUrl=" + iconUrl + "}";
    }
}
