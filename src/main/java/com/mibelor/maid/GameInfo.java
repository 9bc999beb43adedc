package com.mibelor.maid;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One record of an app list (a glist entry of app_list[N].config) or a recommended app, with the
 * several names the callers use for the same values kept side by side. Sent in intents ("game"),
 * without its bitmaps.
 */
public class GameInfo implements Serializable {

    public String id;
    public String gameId;
    public String gameKey;
    public String keyValue;
    public String orderId;
    public String version;
    public String versionCode;
    public String level;
    public String name;
    public String appName;
    public String gameName;
    public String packageName;
    public String pkgName;
    public String gameLib;
    public String category;
    public String channelId;
    public int type;
    public int gameType;
    public int gameMode;
    public int installState;
    public int installType;
    public int state;
    public int status;
    public int flag;
    public String flagStr;
    public int grpcFlag;
    public int cid;
    public int uid;
    public int playTime;
    public int price;
    public int priority;
    public int position;
    public int progress;
    public int sortIndex;
    public int sortOrder;
    public int showType;
    public int source;
    public long size;
    public boolean patch;
    public boolean hidden;
    public boolean selected;
    public boolean updated;
    public String forceUpdate;
    public String path;
    public String apkPath;
    public String savePath;
    public String localPath;
    public String listFile;
    public String url;
    public String urlPath;
    public String downloadUrl;
    public String apkUrl;
    public String icon;
    public String iconPath;
    public String iconUrl;
    public transient Drawable iconDrawable;
    public transient Bitmap shortcutIcon;
    public String md5;
    public String omd5;
    public String nmd5;
    public String dmd5;
    public String sign;
    public String signature;
    public String minSystem;
    public String notifyTitle;
    public String notifyMsg;
    public String description;
    public String summary;
    public String note;
    public String remark;
    public String tag;
    public String extra1;
    public String extraInfo;

    /**
     * type is the list entry's gtype (5 = an app cloned from the device, 1 = a downloaded jar,
     * 2/4 = a native install), installState 1 means installed, state 0 a live entry.
     */
    public GameInfo(String gameId, String version, String level, String name, String packageName,
                    int type, int installState, int state, int flag) {
        this.id = gameId;
        this.gameId = gameId;
        this.orderId = gameId;
        this.version = version;
        this.level = level;
        this.name = name;
        this.appName = name;
        this.gameName = name;
        this.packageName = packageName;
        this.pkgName = packageName;
        this.gameLib = packageName;
        this.gameKey = packageName;
        this.type = type;
        this.gameType = type;
        this.gameMode = type;
        this.installState = installState;
        this.state = state;
        this.flag = flag;
        this.flagStr = String.valueOf(flag);
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public int getDownloadStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "GameInfo{gameId=" + gameId + ", name=" + name + ", pkg=" + packageName + ", type=" + type
                + ", uid=" + uid + ", status=" + status + ", state=" + state + ", flag=" + flag
                + ", path=" + path + ", iconPath=" + iconPath + "}";
    }
}
