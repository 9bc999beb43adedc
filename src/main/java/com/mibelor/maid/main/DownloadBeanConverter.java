/*
 * Converts between download records and the app list model. A DownloadInfo becomes an AppInfo with
 * an icon decoded from its local path. A GameInfo becomes a DownloadInfo field by field, and a
 * list of AppInfo becomes DownloadInfo entries, with the constructor arguments AppInfo lacks
 * filled by constants.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mibelor.maid.DownloadInfo;
import com.mibelor.maid.GameInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DownloadBeanConverter {
    private static final DecimalFormat integerFormat = new DecimalFormat("####");

    /**
     * Same as the three-argument form with isAPK64 false.
     */
    public static AppInfo toGameDownloadInfo(Context context, DownloadInfo downloadInfo) {
        return toGameDownloadInfo(context,downloadInfo,false);
    }

    /**
     * Returns null for null input; decodeFile gives null when localPath cannot be decoded, so the
     * bitmap may be null, and the numeric cid becomes the string flag.
     */
    public static AppInfo toGameDownloadInfo(Context context, DownloadInfo downloadInfo, boolean isAPK64) {
        if (downloadInfo == null) {
            return null;
        }
        String downloadUrl = downloadInfo.getUrl();

        Bitmap bitmap = BitmapFactory.decodeFile(downloadInfo.localPath);
        String aps_path = downloadInfo.localPath;
        String appPackageName = downloadInfo.packageName;
        String gameType = String.valueOf(downloadInfo.gameType);
        String flag = String.valueOf(downloadInfo.cid);//标签
        String appName = downloadInfo.getAppName();
        String gameId = downloadInfo.gameId;

        AppInfo gameDownloadInfo = new AppInfo(context, appName, gameId, bitmap,
                aps_path, downloadUrl, flag,
                gameType, appPackageName,  0);

        gameDownloadInfo.setDownloadStatus(downloadInfo.getDownloadStatus());
        gameDownloadInfo.setArm64(isAPK64);

        return gameDownloadInfo;
    }

    public static DownloadInfo toDownloadInfo(GameInfo gameInfo) {
        if (gameInfo == null) {
            return null;
        }
        String gameId = gameInfo.gameId;
        String localPath = gameInfo.localPath;
        int gameType = gameInfo.gameType;
        String packageName = gameInfo.packageName;
        String appName = gameInfo.appName;
        int state = gameInfo.state;
        String downloadUrl = gameInfo.url;
        String minSystem = gameInfo.minSystem;
        int size = (int) gameInfo.size;
        String versionCode = gameInfo.versionCode;
        String sign = gameInfo.sign;
        String md5 = gameInfo.md5;
        String path = gameInfo.path;
        int cid = gameInfo.cid;
        DownloadInfo downloadInfo = new DownloadInfo(gameId, packageName, appName, downloadUrl, gameType, state,
                path, minSystem, size, versionCode, sign, md5, localPath, cid);
        downloadInfo.setDownloadStatus(gameInfo.getDownloadStatus());

        return downloadInfo;
    }

    /**
     * Returns null rather than an empty list for null or empty input; the game type must parse as
     * an int because parseInt here is not guarded.
     */
    public static List<DownloadInfo> toDownloadInfoList(List<AppInfo> list) {

        if (list == null || list.size() <= 0) {
            return null;
        }
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        DownloadInfo downloadInfo;
        for (AppInfo gameDownloadInfo : list) {
            String localPath = gameDownloadInfo.getPath();
            String imagePath = gameDownloadInfo.getIconPath();
            String gameId =gameDownloadInfo.getGameId();

            String appPackageName = gameDownloadInfo.getAppPackageName();
            String gameType = gameDownloadInfo.getGameType();
            String appName = gameDownloadInfo.getAppName();
            String downLoadUrl = gameDownloadInfo.getUrl();
            String flagStr = gameDownloadInfo.getFlag();


            int cid = gameDownloadInfo.getCid();
            // State is fixed at 1 and size at 0; localPath fills the path slot and the image path
            // fills the localPath slot, while iconPath is then set from iconPath1.
            downloadInfo = new DownloadInfo(gameId, appPackageName, appName, downLoadUrl,
                    Integer.parseInt(gameType), 1, localPath,
                    "", 0, "", "1", "0", imagePath, cid);
            downloadInfo.setDownloadStatus(gameDownloadInfo.getDownloadStatus());
            downloadInfo.belongFfhPkg = gameDownloadInfo.getBelongFfhPkg();
            int flag = 0;
            try {
                // Example: flag "7" gives 7, while null or non-numeric text leaves 0.
                flag = Integer.valueOf(flagStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            downloadInfo.setFlag(flag);
            downloadInfo.setAdt(gameDownloadInfo.getAdt());
            downloadInfo.iconPath = gameDownloadInfo.iconPath1;
            downloadInfoList.add(downloadInfo);
        }

        return downloadInfoList;
    }


}
