package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One app of the home grid: a clone in a user space (uid), an offline/ad entry or an activity icon.
 * flag is decimal text of bits (0x04, 8 Wi-Fi only, 0x80, 0x800 offer shortcut, 16384 ad dialog);
 * downloadStatus 1 done, 2 downloading, 4 stopped, 5 installed, 6 error; adt "0" app ad, "1" list
 * ad, "2" try-lucky, "3" link.
 */
public class AppInfo {

    public int cid;
    public String adt;
    public int appType;
    public int count;
    public boolean withPlugin;
    public String iconPath1;
    public Bitmap appIcon1;
    public int advIconIndex;
    public boolean rename;

    private Context context;
    private String appPackageName;
    private String appName;
    private Bitmap appIcon;
    private String iconPath;
    private String path;
    private String flag;
    private String gameType;
    private String gameId;
    private long sid;
    private String adp;
    private String getime;
    private String promsg;
    private String proic;
    private int playTime;
    private int downloadStatus;
    private int downloadProgress;
    private boolean forceUpdate;
    private String probabity;
    private String tm;
    private String notifymsg;
    private String notifytitle;
    private String dmd5;
    private String nmd5;
    private String omd5;
    private String patch;
    private String url;
    private long appSize;
    private String belongFfhPkg;
    private boolean importFromSdCard;
    private int uid;
    private boolean arm64;
    private boolean ralArm64;
    private boolean safe;
    private boolean isNew;
    private String type;
    private String subType;
    private String index;
    private boolean preToList;
    private boolean anima;

    public AppInfo(Context context) {
        this.context = context;
    }

    public AppInfo(Context context, String appPackageName, String appName, Bitmap appIcon, String iconPath,
                   String path, String flag, String gameType, String gameId, long sid) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.sid = sid;
    }

    public AppInfo(Context context, String appPackageName, String appName, Bitmap appIcon, String iconPath,
                   String path, String flag, String gameType, String gameId, long sid,
                   String adt, String adp, String getime, String promsg, String proic) {
        this(context, appPackageName, appName, appIcon, iconPath, path, flag, gameType, gameId, sid);
        this.adt = adt;
        this.adp = adp;
        this.getime = getime;
        this.promsg = promsg;
        this.proic = proic;
    }

    /** A copy with the same fields (the bitmaps are shared). */
    public AppInfo(AppInfo other) {
        this.cid = other.cid;
        this.adt = other.adt;
        this.appType = other.appType;
        this.count = other.count;
        this.withPlugin = other.withPlugin;
        this.iconPath1 = other.iconPath1;
        this.appIcon1 = other.appIcon1;
        this.advIconIndex = other.advIconIndex;
        this.rename = other.rename;
        this.context = other.context;
        this.appPackageName = other.appPackageName;
        this.appName = other.appName;
        this.appIcon = other.appIcon;
        this.iconPath = other.iconPath;
        this.path = other.path;
        this.flag = other.flag;
        this.gameType = other.gameType;
        this.gameId = other.gameId;
        this.sid = other.sid;
        this.adp = other.adp;
        this.getime = other.getime;
        this.promsg = other.promsg;
        this.proic = other.proic;
        this.playTime = other.playTime;
        this.downloadStatus = other.downloadStatus;
        this.downloadProgress = other.downloadProgress;
        this.forceUpdate = other.forceUpdate;
        this.probabity = other.probabity;
        this.tm = other.tm;
        this.notifymsg = other.notifymsg;
        this.notifytitle = other.notifytitle;
        this.dmd5 = other.dmd5;
        this.nmd5 = other.nmd5;
        this.omd5 = other.omd5;
        this.patch = other.patch;
        this.url = other.url;
        this.appSize = other.appSize;
        this.belongFfhPkg = other.belongFfhPkg;
        this.importFromSdCard = other.importFromSdCard;
        this.uid = other.uid;
        this.arm64 = other.arm64;
        this.ralArm64 = other.ralArm64;
        this.safe = other.safe;
        this.isNew = other.isNew;
        this.type = other.type;
        this.subType = other.subType;
        this.index = other.index;
        this.preToList = other.preToList;
        this.anima = other.anima;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setIcon(Bitmap icon) {
        this.appIcon = icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getAppIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFlag() {
        return flag;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAdt() {
        return adt;
    }

    public void setAdt(String adt) {
        this.adt = adt;
    }

    public String getAdp() {
        return adp;
    }

    public String getGetime() {
        return getime;
    }

    public String getProic() {
        return proic;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setProbabity(String probabity) {
        this.probabity = probabity;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setNotifymsg(String notifymsg) {
        this.notifymsg = notifymsg;
    }

    public void setNotifytitle(String notifytitle) {
        this.notifytitle = notifytitle;
    }

    public void setDmd5(String dmd5) {
        this.dmd5 = dmd5;
    }

    public void setNmd5(String nmd5) {
        this.nmd5 = nmd5;
    }

    public void setOmd5(String omd5) {
        this.omd5 = omd5;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
    }

    public void setBelongFfhPkg(String belongFfhPkg) {
        this.belongFfhPkg = belongFfhPkg;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isArm64() {
        return arm64;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean getSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public boolean isPreToList() {
        return preToList;
    }

    public void setPreToList(boolean preToList) {
        this.preToList = preToList;
    }

    public boolean isAnima() {
        return anima;
    }

    public void setIsAnima(boolean anima) {
        this.anima = anima;
    }

    @Override
    public String toString() {
        return "AppInfo{pkg=" + appPackageName + ", name=" + appName + ", uid=" + uid + ", gameId=" + gameId
                + ", gameType=" + gameType + ", flag=" + flag + ", path=" + path + ", iconPath=" + iconPath
                + ", downloadStatus=" + downloadStatus + ", adt=" + adt + ", arm64=" + arm64 + "}";
    }
}
