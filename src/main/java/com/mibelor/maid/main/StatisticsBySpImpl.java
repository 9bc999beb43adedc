/*
 * Keeps ad and usage counters in two SharedPreferences stores: a main store whose keys join a
 * prefix with numeric or string ids, and an icon store keyed by bid and status code. Setters
 * overwrite a value with a synchronous commit, and getters fall back to 0, false or null. The only
 * increment here is addStartCount. init opens both stores and, once per object, compares the
 * stored apkVersion with the installed one, then either backs up and wipes the counters or starts
 * UploadService. needUpload decides when a sync is due, markUploaded restamps it, and the clear
 * methods zero totals and remove keyed counters.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 通过sharedPreference实现的统计。
 */
public class StatisticsBySpImpl implements SettingStore {
    /**
     * Main counter store. It is null after the no-argument constructor until init, setFilter,
     * markUploaded or one of the clear methods opens the "statistics" file. Every getter and
     * setter depends on one of those having run first.
     */
    SharedPreferences statisticsPrefs;
    /**
     * Holds per-bid status counters under bid + "_" + statusCode, so bid "abc" with code 2 gives
     * "abc_2". Only the three-argument constructor, init and clearWdjPkgsAndIconStatistics open
     * it. Its entries are never removed one by one, only by clearing the whole store.
     */
    SharedPreferences iconPrefs;
    /**
     * Set to false after the first init on this object. The version check, backup and upload start
     * therefore run at most once per instance, and later init calls only reopen the stores.
     */
    private boolean firstCheck = true;
    /**
     * Guards firstCheck so that two threads calling init together cannot both run the version
     * check, for example the thread started by initAndUpdateMultiSpace and a caller thread.
     */
    private Object lock = new Object();


    /**
     * Leaves both stores null, so init has to be called before any counter is read or written.
     */
    public StatisticsBySpImpl() {
        // do nothing
    }

    /**
     * Opens the two stores under names chosen by the caller instead of the fixed "statistics" and
     * "statistics_icon". On API level 11 and above they use multi-process mode, so writes from
     * another process are picked up when the file is fetched again; older levels use private mode.
     * Any later init, setFilter, markUploaded or clear call switches to the fixed files.
     */
    public StatisticsBySpImpl(String statisticsName, String iconName, Context context) {
        statisticsPrefs = context.getSharedPreferences(
                statisticsName, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        iconPrefs = context.getSharedPreferences(
                iconName, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
    }

    /**
     * Copies every entry of both stores into "statistics_backup" and "statistics_icon_backup".
     * Each backup file is cleared first, so it holds only the latest snapshot.
     */
    private void backupStatistics(Context context) {
        SharedPreferences backupPrefs = context.getSharedPreferences("statistics_backup",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        SharedPreferences backupIconPrefs = context.getSharedPreferences("statistics_icon_backup",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        Editor backupEditor = backupPrefs.edit();
        backupEditor.clear();
        // Only Boolean, Integer, Float, Long and String values pass the type chain below. Any
        // other type, such as the string sets under "otherIconGetGids" or "otherBannerShowBids",
        // is left out of the backup.
        Map<String, ?> all = statisticsPrefs.getAll();
        for (Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                backupEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                backupEditor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                backupEditor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                backupEditor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                backupEditor.putString(key, (String) value);
            }
        }
        // apply updates the backup preferences in memory at once and writes to disk in the
        // background. The live stores are separate objects, so clearing them afterwards in init
        // does not touch this copy.
        backupEditor.apply();

        // Same copy for the icon store, whose keys look like "abc_2" and whose values are ints
        // written by setIconStatusCount.
        Editor backupIconEditor = backupIconPrefs.edit();
        backupIconEditor.clear();
        Map<String, ?> allIcons = iconPrefs.getAll();
        for (Entry<String, ?> entry : allIcons.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                backupIconEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                backupIconEditor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                backupIconEditor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                backupIconEditor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                backupIconEditor.putString(key, (String) value);
            }
        }
        backupIconEditor.apply();
    }

    /**
     * Removes the get counters for one adpt. For positions 1 to 8 it removes the splash keys
     * "bannerGet_adpt_pos_splash" (splash 1 to 3) and the key "bannerGet_adpt_pos", and once it
     * removes the legacy "bannerGet_adpt". It then removes "rsGet_adpt_n" and "rsGet__adpt_n" for
     * n from 1 to 3. For adpt 5 that checks 8*3 + 8 = 32 banner keys; keys outside these ranges
     * survive.
     */
    private void clearGetCounts(int adpt) {
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                // A key is removed only when its count is positive. A missing key reads 0 and is
                // skipped, and a stored zero or negative value is kept.
                if (getBannerGetCountBySplashPos(adpt, i, j) > 0) {
                    statisticsPrefs.edit().remove("bannerGet_" + adpt + "_" + i + "_" + j)
                            .commit();
                }
            }
            if (getBannerGetCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("bannerGet_" + adpt + "_" + i).commit();
            }
            // The legacy key has no position part, so it is removed once, without a read, on the
            // first pass. Removing a missing key has no effect.
            if (i == 1) {
                statisticsPrefs.edit().remove("bannerGet_" + adpt).commit();
            }
        }
        for (int i = 1; i <= 3; i++) {
            if (getRsGetCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsGet_" + adpt + "_" + i).commit();
            }
        }

        // "rsGet__" with a double underscore is a separate family from "rsGet_" and is read by
        // getRsGetCountBySplashPos. Adpt 2 and position 1 give "rsGet__2_1", not "rsGet_2_1", so
        // both families need their own loop.
        for (int i = 1; i < 4; i++) {
            if (getRsGetCountBySplashPos(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsGet__" + adpt + "_" + i).commit();
            }
        }
    }

    /**
     * Same walk as clearGetCounts for the show family: "bannerShow_" keys for positions 1 to 8 and
     * splash 1 to 3, the legacy "bannerShow_adpt", then "rsShow_" and "rsShow__" for 1 to 3. Each
     * key is removed only when its count is positive, except the legacy key.
     */
    private void clearShowCounts(int adpt) {
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                if (getBannerShowCountBySplashPos(adpt, i, j) > 0) {
                    statisticsPrefs.edit().remove("bannerShow_" + adpt + "_" + i + "_" + j)
                            .commit();
                }
            }
            if (getBannerShowCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("bannerShow_" + adpt + "_" + i).commit();
            }
            if (i == 1) {
                statisticsPrefs.edit().remove("bannerShow_" + adpt).commit();
            }
        }
        for (int i = 1; i <= 3; i++) {
            if (getRsShowCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsShow_" + adpt + "_" + i).commit();
            }
        }
        for (int i = 1; i < 4; i++) {
            if (getRsShowCountBySplashPos(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsShow__" + adpt + "_" + i).commit();
            }
        }
    }

    /**
     * Click version of the same walk. It covers "bannerClick_" with positions 1 to 8 and splash 1
     * to 3, the legacy "bannerClick_adpt", and "rsClick_" and "rsClick__" for 1 to 3.
     */
    private void clearClickCounts(int adpt) {
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                if (getBannerClickCountBySplashPos(adpt, i, j) > 0) {
                    statisticsPrefs.edit().remove("bannerClick_" + adpt + "_" + i + "_" + j)
                            .commit();
                }
            }
            if (getBannerClickCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("bannerClick_" + adpt + "_" + i).commit();
            }
            if (i == 1) {
                statisticsPrefs.edit().remove("bannerClick_" + adpt).commit();
            }
        }

        for (int i = 1; i <= 3; i++) {
            if (getRsClickCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsClick_" + adpt + "_" + i).commit();
            }
        }
        for (int i = 1; i < 4; i++) {
            if (getRsClickCountBySplashPos(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsClick__" + adpt + "_" + i).commit();
            }
        }
    }

    /**
     * Get-success version of the walk. Unlike the other three, its last loop removes the three
     * "rsGetSuccess__adpt_n" keys without first reading their value.
     */
    private void clearGetSuccessCounts(int adpt) {
        for (int i = 1; i < 9; i++) {
            for (int j = 1; j < 4; j++) {
                if (getBannerGetSuccessCountBySplashPos(adpt, i, j) > 0) {
                    statisticsPrefs.edit().remove("bannerGetSuccess_" + adpt + "_" + i + "_" + j)
                            .commit();
                }
            }
            if (getBannerGetSuccessCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("bannerGetSuccess_" + adpt + "_" + i).commit();
            }
            if (i == 1) {
                statisticsPrefs.edit().remove("bannerGetSuccess_" + adpt).commit();
            }
        }

        for (int i = 1; i <= 3; i++) {
            if (getRsGetSuccessCount(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsGetSuccess_" + adpt + "_" + i).commit();
            }
        }

        for (int i = 1; i < 4; i++) {
            statisticsPrefs.edit().remove("rsGetSuccess__" + adpt + "_" + i).commit();
        }
    }

    /**
     * Returns the bid set built by addOtherBannerClickBid, or null if none was recorded.
     * clearClickStatistics walks it to remove each "otherClick_" + bid key.
     */
    @Override
    public Set<String> getPrivateKeys() {
        return statisticsPrefs.getStringSet("otherBannerClickBids", null);
    }

    /**
     * Returns the set built by addOtherIconShowGid, or null. clearShowStatistics uses it to find
     * each "otherIconShow_" + bid key.
     */
    @Override
    public Set<String> getUninstallKeys() {
        return statisticsPrefs.getStringSet("otherIconShowGids", null);
    }

    /**
     * Like the other plain getters here, it reads with a default of 0, so a counter that was never
     * written or was removed by a clear method reads as 0.
     */
    @Override
    public int getTryLuckyGetCount() {
        return statisticsPrefs.getInt("tryLuckyGet", 0);
    }

    @Override
    public int getTryLuckyClickCount() {
        return statisticsPrefs.getInt("tryLuckyClick", 0);
    }

    @Override
    public int getOutTryLuckyClickCount() {
        return statisticsPrefs.getInt("outTryLuckyClick", 0);
    }

    @Override
    public int getTryLuckyShowCount() {
        return statisticsPrefs.getInt("tryLuckyShow", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerGetSuccessCount() {
        return statisticsPrefs.getInt("bdBannerGetSuccess", 0);
    }

    @Override
    public int getBdRsGetSuccessCount() {
        return statisticsPrefs.getInt("bdRsGetSuccess", 0);
    }

    @Override
    public int getBdIconGetSuccessCount() {
        return statisticsPrefs.getInt("bdIconGetSuccess", 0);
    }

    @Override
    public int getBdTryLuckyGetSuccessCount() {
        return statisticsPrefs.getInt("bdTryLuckyGetSuccess", 0);
    }

    @Override
    public int getDoubleAppCount() {
        return statisticsPrefs.getInt("doubleApp", 0);
    }

    @Override
    public int getMultiSpaceCount() {
        return statisticsPrefs.getInt("multiSpace", 0);
    }

    /**
     * A missing or zero "interval_minute" falls back to 60 minutes. Any other stored value,
     * negative included, is returned as is.
     */
    public int getIntervalMinute() {
        int systemInterval = statisticsPrefs.getInt("interval_minute", 0);
        if (systemInterval == 0) {
            systemInterval = 60;
        }
        return systemInterval;
    }

    @Override
    public int getBannerGetCount(int adpt, int splashAdPos) {
        // The key is "bannerGet_" + adpt + "_" + position, so adpt 3 and position 2 read
        // "bannerGet_3_2". The splash variant adds a third part and the legacy getter drops the
        // second, so the three shapes never collide.
        int value = statisticsPrefs.getInt("bannerGet_" + adpt + "_" + splashAdPos, 0);
        return value;
    }

    @Override
    public int getBannerGetCountBySplashPos(int adpt, int adPos, int splashPos) {
        // With adpt 3, adPos 2 and splashPos 1 this reads "bannerGet_3_2_1", the same key
        // setBannerGetCount writes. clearGetCounts removes it only when adPos is 1 to 8 and
        // splashPos is 1 to 3.
        int value = statisticsPrefs.getInt("bannerGet_" + adpt + "_" + adPos + "_" + splashPos, 0);
        return value;
    }

    @Override
    public int getOtherBannerShowCount(String bid) {
        return statisticsPrefs.getInt("otherBannerShow_" + bid, 0);
    }

    @Override
    public long getLastTimeToServer() {
        // The first call on an empty store saves and returns the current time. The interval in
        // needUpload then counts from that first query instead of from 0, so an empty store does
        // not look overdue at once.
        long lastValidityTime = statisticsPrefs.getLong("lastTimeToServer", 0);
        if (lastValidityTime == 0) {
            lastValidityTime = System.currentTimeMillis();
            statisticsPrefs.edit().putLong("lastTimeToServer", lastValidityTime)
                    .commit();
        }
        return lastValidityTime;
    }

    @Override
    public void setEnterByMainCount(int value) {
        // Overwrites the stored count with value; nothing in this method adds to the old number.
        statisticsPrefs.edit().putInt("enterByMain", value).commit();
    }

    @Override
    public void setBannerGetCount(int value, int adpt, int adPos, int splashPos) {
        // Writes the three-part banner key that getBannerGetCountBySplashPos reads back.
        statisticsPrefs.edit().putInt("bannerGet_" + adpt + "_" + adPos + "_" + splashPos, value)
                .commit();
    }

    /**
     * Opens the two fixed stores on every call. Under lock, and only on the first call for this
     * object, it compares the installed version code with the stored "apkVersion".
     */
    @Override
    public void init(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        iconPrefs = context.getSharedPreferences("statistics_icon",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        synchronized (lock) {
            if (firstCheck) {

                Log.v("StatisticsBySpImpl", "init   isFirstCheck");
                int apkVersion = VersionUtil.getVersionCode(context);
                String apkVersionName = VersionUtil.getVersionName(context);
                // A missing "apkVersion" reads as 324. Any store that never recorded a version, a
                // fresh install included, therefore takes the 324 branch.
                int oldApkVersion = statisticsPrefs
                        .getInt("apkVersion", 324);
                /*
                 * 旧版本为324时在这里触发：
                 * 1. 没网，那么备份
                 * 2. 有网，直接上传。
                 */
                if (oldApkVersion == 324) {
                    // Records 324 and its name before choosing a path. On the upload path these
                    // stay until markUploaded replaces them with the current version, and until
                    // then each new instance takes this branch again.
                    statisticsPrefs.edit()
                            .putInt("apkVersion", 324)
                            .putString("apkVersionName", "2.6.2")
                            .apply();
                    // With no network the counters cannot be sent, so both stores are copied to
                    // the backup files and then wiped. Only the current version code and name are
                    // kept, so the next first init sees no version change.
                    if (!DeviceIdUtils.isNetworkAvailable(context)) {
                        Log.e("StatisticsBySpImpl", "install new version, old version is 324, no net, backup!");
                        // The backup has to come before the clear below; in the other order the
                        // backup would copy empty stores.
                        backupStatistics(context);
                        statisticsPrefs.edit()
                                .clear()
                                .putInt("apkVersion", apkVersion)
                                .putString("apkVersionName", apkVersionName)
                                .apply();
                        iconPrefs.edit().clear().apply();
                    } else {
                        Log.e("StatisticsBySpImpl", "install new version, old version is 324, net is ok, upload now!");
                        // With a network the old counters stay in place and UploadService is
                        // started with the upload action. The stored version is not updated here.
                        Intent uploadIntent = new Intent(context, UploadService.class);
                        uploadIntent.setAction("com.galtenor.kxqp.action.upload");
                        context.startService(uploadIntent);
                    }
                } else if (apkVersion != oldApkVersion) {
                    Log.v("StatisticsBySpImpl", "apkVersion>>>" + apkVersion + "   oldApkVersion>>>" + oldApkVersion);
                    if (!DeviceIdUtils.isNetworkAvailable(context)) {
                        Log.e("StatisticsBySpImpl", "install new version, no net, backup!");
                        backupStatistics(context);
                        statisticsPrefs.edit()
                                .clear()
                                .putInt("apkVersion", apkVersion)
                                .putString("apkVersionName", apkVersionName)
                                .apply();
                        iconPrefs.edit().clear().apply();
                    } else {
                        Log.e("StatisticsBySpImpl", "install new version, net is ok, upload now!");
                        Intent uploadIntent = new Intent(context, UploadService.class);
                        uploadIntent.setAction("com.galtenor.kxqp.action.upload");
                        context.startService(uploadIntent);
                    }
                }
                // Set even when neither branch ran, so an unchanged version is not checked again
                // by this object.
                firstCheck = false;
            }

        }


    }

    /**
     * Reopens the fixed "statistics" file first. After the three-argument constructor, this and
     * every later call therefore use that file instead of the custom one.
     */
    @Override
    public void setFilter(Context context, boolean flag) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit().putBoolean("isFilter", flag).commit();
    }

    @Override
    public void setOtherIconGetCount(String bid, int count) {
        // Writes "otherIconGet_" + bid and then records bid in "otherIconGetGids", which lets
        // clearGetStatistics find and remove the key. Unlike setOtherBannerShowCount, this method
        // does not check bid for null or empty.
        statisticsPrefs.edit()
                .putInt("otherIconGet_" + bid, count)
                .commit();
        addOtherIconGetGid(bid);
    }

    @Override
    public void setIconStatusCount(String bid, int statusCode, int count) {
        // For bid "abc" and code 2 this writes "abc_2" in the icon store. That key is cleared only
        // when the whole icon store is emptied in init or clearWdjPkgsAndIconStatistics.
        iconPrefs.edit().putInt(bid + "_" + statusCode, count).commit();
    }

    @Override
    public void setForceUp(boolean flag) {
        statisticsPrefs.edit().putBoolean("forceUp", flag).commit();
    }

    @Override
    public int getBannerShowCount(int adpt, int splashAdPos) {
        // Two-part show key, e.g. "bannerShow_3_2"; clearShowCounts removes it for positions 1 to
        // 8.
        int value = statisticsPrefs.getInt("bannerShow_" + adpt + "_" + splashAdPos, 0);
        return value;
    }

    @Override
    public int getBannerShowCountBySplashPos(int adpt, int adPos, int splashPos) {
        int value = statisticsPrefs.getInt("bannerShow_" + adpt + "_" + adPos + "_" + splashPos, 0);
        return value;
    }

    @Override
    public int getOtherClickCount(String bid) {
        return statisticsPrefs.getInt("otherClick_" + bid, 0);
    }

    @Override
    public int getIconStatusCount(String bid, int statusCode) {
        return iconPrefs.getInt(bid + "_" + statusCode, 0);
    }

    @Override
    public void setEnterByShortcutCount(int value) {
        statisticsPrefs.edit().putInt("enterByShortcut", value).commit();
    }

    @Override
    public void setBannerShowCount(int value, int adpt, int adPos, int splashPos) {
        statisticsPrefs.edit()
                .putInt("bannerShow_" + adpt + "_" + adPos + "_" + splashPos, value).commit();
    }

    /**
     * Resets the get totals to 0 and removes the per-id icon get keys through the recorded gid
     * set. It then walks adpt 1 to 47 and, when "adSwitcher" reports a "maxSubCon" above 1000,
     * adpt 1001 to maxSubCon. Totals are set to 0 rather than removed, so they remain as keys.
     */
    @Override
    public void clearGetStatistics(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit()
                .putInt("bdRsGet", 0)
                .putInt("bdBannerGet", 0)
                .putInt("bdIconGet", 0)
                .putInt("wdjBannerGet", 0)
                .putInt("tryLuckyGet", 0)
                .commit();
        //清除APP获取计数
        Set<String> uninstallKeys = getOtherIconGetGids();
        // Each id key gets its own commit. The id set is removed only after all the keys it names,
        // so it never disappears while any of those keys remain.
        if (uninstallKeys != null && uninstallKeys.size() > 0) {
            String[] keys = uninstallKeys.toArray(new String[uninstallKeys.size()]);
            for (int i = 0; i < keys.length; i++) {
                statisticsPrefs.edit().remove("otherIconGet_" + keys[i]).commit();
            }
            statisticsPrefs.edit().remove("otherIconGetGids").commit();
        }

        // Covers adpt 1 to 47. Get counters under adpt 0, 48 to 1000, or above maxSubCon are not
        // touched.
        for (int i = 1; i < 48; i++) {
            clearGetCounts(i);
            // 这里清除ChannelGetCount的KEY，渠道按位取值
            for (int j = 0; j <= 7; j++) {
                // Channels are single bits: j from 0 to 7 gives 1, 2, 4 and so on up to 128, with
                // 0 handled below. A combined value such as 3 is not cleared.
                int channel = 1 << j;
                if (getChannelGetCount(i, channel) > 0) {
                    statisticsPrefs.edit().remove("ChannelGet_" + i + "_" + channel).commit();
                }
            }

            // 清除渠道为0的KEY
            if (getChannelGetCount(i, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelGet_" + i + "_0").commit();
            }

            // Per-adpt icon get key "iconGet_" + i, removed only when positive.
            if (getIconGetCount(i) > 0) {
                statisticsPrefs.edit().remove("iconGet_" + i).commit();
            }
        }

        SharedPreferences prefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // The default of 1000 makes the extra range empty when nothing is stored. A "maxSubCon" of
        // 1003 clears adpt 1001, 1002 and 1003. The "adSwitcher" store is only read here.
        int maxSubCon = prefs.getInt("maxSubCon", 1000);
        if (maxSubCon > 1000) {
            for (int i = 1000 + 1; i <= maxSubCon; i++) {
                clearGetCounts(i);
            }
        }
    }

    @Override
    public void setSplashShowStatusCount(String bid, int statusCode, int count) {
        // The status code comes before the bid, so code 3 and bid "abc" write
        // "splashShowStatusCode_3_abc". The bid is then added to "splashShowStatusCodes_3" so that
        // clearShowStatistics can find it, but only for codes 1 to 47.
        statisticsPrefs.edit()
                .putInt("splashShowStatusCode_" + statusCode + "_" + bid, count)
                .commit();
        addSplashShowStatusCode(bid, statusCode);
    }

    @Override
    public boolean isForceUp() {
        // Stays true until markUploaded removes the key, and while set it makes needUpload return
        // true.
        return statisticsPrefs.getBoolean("forceUp", false);
    }

    @Override
    public int getBannerClickCount(int adpt, int splashAdPos) {
        int value = statisticsPrefs.getInt("bannerClick_" + adpt + "_" + splashAdPos, 0);
        return value;
    }

    @Override
    public int getBannerClickCountBySplashPos(int adpt, int adPos, int splashPos) {
        // Three-part click key read by clearClickCounts for positions 1 to 8 and splash 1 to 3.
        int value = statisticsPrefs.getInt("bannerClick_" + adpt + "_" + adPos + "_" + splashPos, 0);
        return value;
    }

    @Override
    public int getOtherIconGetCount(String bid) {
        return statisticsPrefs.getInt("otherIconGet_" + bid, 0);
    }

    @Override
    public void setEnterByIconCount(int value) {
        statisticsPrefs.edit().putInt("enterByIcon", value).commit();
    }

    @Override
    public void setBannerClickCount(int value, int adpt, int adPos, int splashPos) {
        statisticsPrefs.edit()
                .putInt("bannerClick_" + adpt + "_" + adPos + "_" + splashPos, value).commit();
    }

    /**
     * Zeroes the show totals, then removes the per-bid banner and icon show keys through their
     * recorded sets. For adpt 1 to 47 it clears the banner, rs, channel and icon show counters and
     * the splash show status entries. The extra adpt range from maxSubCon gets only
     * clearShowCounts.
     */
    @Override
    public void clearShowStatistics(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // 清除
        statisticsPrefs.edit()
                .putInt("otherIconShow", 0)
                .putInt("otherBannerShow", 0)
                .putInt("ban1Show", 0)
                .putInt("ban2Show", 0)
                .putInt("bdRsShow", 0)
                .putInt("bdBannerShow", 0)
                .putInt("bdIconShow", 0)
                .putInt("wdjBannerShow", 0)
                .putInt("tryLuckyShow", 0)
                .putInt("", 0).commit();
        // keys is reused in the loop below for the splash status sets, so this value only matters
        // for the next block.
        Set<String> keys = getOtherBannerShowBids();
        if (keys != null && keys.size() > 0) {
            String[] types = keys.toArray(new String[keys.size()]);
            for (int i = 0; i < types.length; i++) {
                statisticsPrefs.edit()
                        .remove("otherBannerShow_" + types[i]).commit();
            }
            statisticsPrefs.edit().remove("otherBannerShowBids")
                    .commit();
        }

        Set<String> uninstallKeys = getUninstallKeys();
        if (uninstallKeys != null && uninstallKeys.size() > 0) {
            String[] keys3 = uninstallKeys.toArray(new String[uninstallKeys.size()]);
            for (int i = 0; i < keys3.length; i++) {
                statisticsPrefs.edit().remove("otherIconShow_" + keys3[i])
                        .commit();
            }
            statisticsPrefs.edit().remove("otherIconShowGids").commit();
        }

        for (int i = 1; i < 48; i++) {
            clearShowCounts(i);
            // 这里清除ChannelShowCount的KEY，渠道按位取值
            for (int j = 0; j <= 7; j++) {
                int channel = 1 << j;
                if (getChannelShowCount(i, channel) > 0) {
                    statisticsPrefs.edit().remove("ChannelShow_" + i + "_" + channel).commit();
                }
            }
            // 清除渠道为0的KEY
            if (getChannelShowCount(i, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelShow_" + i + "_0").commit();
            }

            if (getIconShowCount(i) > 0) {
                statisticsPrefs.edit().remove("iconShow_" + i).commit();
            }
            // Here i is also used as the status code, matching the
            // "splashShowStatusCode_<code>_<bid>" form that setSplashShowStatusCount writes. The
            // code's bid set is removed after its entries.
            keys = getSplashShowStatusCodes(i);
            if (keys != null && keys.size() > 0) {
                for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    statisticsPrefs.edit()
                            .remove("splashShowStatusCode_"
                                    + i + "_" + key).commit();
                }
                statisticsPrefs.edit().remove("splashShowStatusCodes_" + i)
                        .commit();
            }
        }

        SharedPreferences prefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int maxSubCon = prefs.getInt("maxSubCon", 1000);
        // Same extra adpt range as in clearGetStatistics. Channel, icon and splash status keys
        // above 1000 are not cleared here.
        if (maxSubCon > 1000) {
            for (int i = 1000 + 1; i <= maxSubCon; i++) {
                clearShowCounts(i);
            }
        }
    }

    @Override
    public void setOtherBannerShowCount(String bid, int count) {
        // A null or empty bid is ignored: no count is written and the bid set does not grow.
        if (bid == null || bid.length() == 0) {
            return;
        }
        statisticsPrefs.edit()
                .putInt("otherBannerShow_" + bid, count).commit();
        addOtherBannerShowBid(bid);
    }

    @Override
    public void setSplashClickStatusCount(String bid, int statusCode, int count) {
        // Mirrors setSplashShowStatusCount: code 3 and bid "abc" write
        // "splashClickStatusCode_3_abc" and add "abc" to "splashClickStatusCodes_3".
        statisticsPrefs.edit()
                .putInt("splashClickStatusCode_"
                        + statusCode + "_" + bid, count).commit();
        addSplashClickStatusCode(bid, statusCode);
    }

    /**
     * An upload is due when any of three things holds: the time since the stored sync reaches the
     * interval, main plus shortcut entries exceed 10, or forceUp is set. With the default 60
     * minutes the limit is 3,600,000 ms, and 6 main plus 5 shortcut entries make 11, which also
     * triggers it.
     */
    @Override
    public boolean needUpload() {
        long currentTime = System.currentTimeMillis();
        // On an empty store this call saves the current time, so the elapsed time is 0 and only
        // the other two rules can return true.
        long syncTime = getLastTimeToServer();
        int intervalMinute = statisticsPrefs.getInt("interval_minute", 0);
        if (intervalMinute == 0) {
            intervalMinute = 60;
        }
        // abs also counts a clock set back by the interval or more. intervalMinute * 60 * 1000 is
        // int arithmetic, which stays in range up to about 35,791 minutes.
        return Math.abs(currentTime - syncTime) >= intervalMinute
                * 60
                * 1000 || getEnterByMainCount() + getEnterByShortcutCount() > 10 || isForceUp();

    }

    @Override
    public int getEnterByMainCount() {
        return statisticsPrefs.getInt("enterByMain", 0);
    }

    @Override
    @Deprecated
    public int getLegacyBannerGetCount(int adpt) {
        // Legacy key with no position part, e.g. "bannerGet_7". clearGetCounts removes it without
        // reading it.
        int value = statisticsPrefs.getInt("bannerGet_" + adpt, 0);
        return value;
    }

    @Override
    public int getBannerGetSuccessCount(int adpt, int adPos) {
        int value = statisticsPrefs.getInt("bannerGetSuccess_" + adpt + "_" + adPos, 0);
        return value;
    }

    @Override
    public int getBannerGetSuccessCountBySplashPos(int adpt, int adPos, int splashPos) {
        // Key shape is "bannerGetSuccess_adpt_pos_splash"; setBannerGetSuccessCount writes the
        // same form.
        int value = statisticsPrefs.getInt("bannerGetSuccess_" + adpt + "_" + adPos + "_" + splashPos, 0);
        return value;
    }

    @Override
    public int getOtherIconShowCount(String bid) {
        return statisticsPrefs.getInt("otherIconShow_" + bid, 0);
    }

    @Override
    public void setBannerGetSuccessCount(int value, int adpt, int adPos, int splashPos) {
        statisticsPrefs.edit()
                .putInt("bannerGetSuccess_" + adpt + "_" + adPos + "_" + splashPos, value).commit();
    }

    /**
     * Click version of the clear pass. It zeroes the totals, drops "wdjPkgs" and removes
     * "otherClick_" + bid for each bid from getPrivateKeys. For adpt 1 to 47 it then clears the
     * banner, rs, channel and icon click keys and the splash click status entries, with i used as
     * the code.
     */
    @Override
    public void clearClickStatistics(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit()
                .putInt("outTryLuckyClick", 0)
                .putInt("otherClick", 0)
                .putInt("bdRsClick", 0)
                .putInt("bdBannerClick", 0)
                .putInt("bdIconClick", 0)
                .putInt("wdjBannerClick", 0)
                .putInt("tryLuckyClick", 0).commit();
        statisticsPrefs.edit().remove("wdjPkgs").commit();
        Set<String> keys = getPrivateKeys();
        if (keys != null && keys.size() > 0) {
            String[] pkgs = keys.toArray(new String[keys.size()]);
            for (int i = 0; i < pkgs.length; i++) {
                statisticsPrefs.edit()
                        .remove("otherClick_" + pkgs[i]).commit();
            }
            statisticsPrefs.edit().remove("otherBannerClickBids").commit();
        }

        for (int i = 1; i < 48; i++) {
            clearClickCounts(i);
            // 这里清除ChannelClickCount的KEY，渠道按位取值
            for (int j = 0; j <= 7; j++) {
                int channel = 1 << j;
                if (getChannelClickCount(i, channel) > 0) {
                    statisticsPrefs.edit().remove("ChannelClick_" + i + "_" + channel).commit();
                }
            }
            // 清除渠道为0的KEY
            if (getChannelClickCount(i, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelClick_" + i + "_0").commit();
            }

            // Icon click keys are cleared here only for a second part from 1 to 5, e.g.
            // "iconClick_4_5". Other values written by setIconClickCount stay.
            for (int j = 1; j < 6; j++) {
                if (getIconClickCount(i, j) > 0) {
                    statisticsPrefs.edit().remove("iconClick_" + i + "_" + j).commit();
                }
            }
            // Same bid-set walk as in clearShowStatistics, with i as the status code for
            // "splashClickStatusCode_<code>_<bid>".
            keys = getSplashClickStatusCodes(i);
            if (keys != null && keys.size() > 0) {
                for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    statisticsPrefs.edit()
                            .remove("splashClickStatusCode_"
                                    + i + "_" + key).commit();
                }
                statisticsPrefs.edit().remove("splashClickStatusCodes_" + i)
                        .commit();
            }
        }

        SharedPreferences prefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int maxSubCon = prefs.getInt("maxSubCon", 1000);
        if (maxSubCon > 1000) {
            for (int i = 1000 + 1; i <= maxSubCon; i++) {
                clearClickCounts(i);
            }
        }
    }

    @Override
    public void setOtherClickCount(String bid, int count) {
        // A null or empty bid is ignored, so neither the count nor the bid set changes.
        if (bid == null || bid.length() == 0) {
            return;
        }
        statisticsPrefs.edit()
                .putInt("otherClick_" + bid, count).commit();
        addOtherBannerClickBid(bid);
    }

    @Override
    public int getEnterByShortcutCount() {
        return statisticsPrefs.getInt("enterByShortcut", 0);
    }

    @Override
    @Deprecated
    public int getLegacyBannerShowCount(int adpt) {
        int value = statisticsPrefs.getInt("bannerShow_" + adpt, 0);
        return value;
    }

    /**
     * Logs at debug level whenever a positive count is read. setRsClickCount reads back through
     * this getter, so a positive write logs twice, once here and once in the setter.
     */
    @Override
    public int getRsClickCount(int adpt, int splashAdPos) {
        int rsClickCount = statisticsPrefs.getInt(
                "rsClick_" + adpt + "_" + splashAdPos, 0);
        if (rsClickCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsClickCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsClickCount = " + rsClickCount);
        }
        return rsClickCount;
    }

    /**
     * A splash position of 0 is ignored, so no "rsShow_adpt_0" key is ever written.
     * clearShowCounts clears only positions 1 to 3. After the commit the value is read back and
     * logged when positive.
     */
    @Override
    public void setRsShowCount(int value, int adpt, int splashAdPos) {
        if (splashAdPos == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("rsShow_" + adpt + "_" + splashAdPos, value).commit();
        int rsShowCount = getRsShowCount(adpt, splashAdPos);
        if (rsShowCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsShowCountWithAdPos : splasAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsShowCount = " + rsShowCount);
        }
    }

    /**
     * Reopens both fixed stores, drops "wdjPkgs" and empties the whole icon store, including every
     * bid_statusCode counter.
     */
    @Override
    public void clearWdjPkgsAndIconStatistics(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        iconPrefs = context.getSharedPreferences("statistics_icon",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit().remove("wdjPkgs").commit();
        // 清除图标统计
        iconPrefs.edit().clear().commit();
    }

    /**
     * Merges bid into the stored gid set through a new HashSet. A null stored set starts an empty
     * one, and a bid already present leaves the set unchanged. clearGetStatistics removes this set
     * after the keys it names.
     */
    public void addOtherIconGetGid(String bid) {
        Set<String> gids = statisticsPrefs.getStringSet("otherIconGetGids", null);

        Set<String> newGids = new HashSet<>();
        if (gids != null) {
            newGids.addAll(gids);
        }
        newGids.add(bid);
        statisticsPrefs.edit()
                .putStringSet("otherIconGetGids", newGids).commit();
    }

    @Override
    public void setOtherIconShowCount(String bid, int count) {
        statisticsPrefs.edit()
                .putInt("otherIconShow_" + bid, count)
                .commit();
        addOtherIconShowGid(bid);
    }

    @Override
    public int getEnterByIconCount() {
        return statisticsPrefs.getInt("enterByIcon", 0);
    }

    @Override
    @Deprecated
    public int getLegacyBannerClickCount(int adpt) {
        int value = statisticsPrefs.getInt("bannerClick_" + adpt, 0);
        return value;
    }

    @Override
    public int getRsClickCountBySplashPos(int adpt, int splashAdPos) {
        // Double underscore marks a family separate from getRsClickCount: adpt 2 and position 1
        // read "rsClick__2_1", not "rsClick_2_1".
        int rsClickCount = statisticsPrefs.getInt(
                "rsClick__" + adpt + "_" + splashAdPos, 0);
        return rsClickCount;
    }

    @Override
    public int getSplashShowStatusCount(String bid, int statusCode) {
        return statisticsPrefs.getInt("splashShowStatusCode_"
                + statusCode + "_" + bid, 0);
    }

    @Override
    public void setRsClickCount(int value, int adpt, int splashAdPos) {
        // Position 0 is skipped, as in the other rs setters, so "rsClick_adpt_0" is never written.
        if (splashAdPos == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("rsClick_" + adpt + "_" + splashAdPos, value).commit();
        int rsClickCount = getRsClickCount(adpt, splashAdPos);
        if (rsClickCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsClickCount splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsClickCount = " + rsClickCount);
        }
    }

    /**
     * Zeroing these also resets the rule in needUpload that fires when main plus shortcut entries
     * exceed 10. markUploaded does not reset them.
     */
    @Override
    public void clearEnterStatistics(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit()
                .putInt("enterByIcon", 0)
                .putInt("enterByMain", 0)
                .putInt("enterByShortcut", 0)
                .commit();
    }

    /**
     * Called by setOtherBannerShowCount after its count is written. clearShowStatistics reads the
     * set back through getOtherBannerShowBids.
     */
    public void addOtherBannerShowBid(String bid) {
        Set<String> storedBids = statisticsPrefs
                .getStringSet("otherBannerShowBids", null);

        // 不能直接修改getStringSet返回的集合，否则可能不会写入
        Set<String> bids = new HashSet<String>();
        if (storedBids != null) {
            bids.addAll(storedBids);
        }
        bids.add(bid);
        statisticsPrefs.edit()
                .putStringSet("otherBannerShowBids", bids).commit();
    }

    @Override
    public int getBdRsGetCount() {
        return statisticsPrefs.getInt("bdRsGet", 0);
    }

    @Override
    public int getRsGetCount(int adpt, int splashAdPos) {
        // Reads "rsGet_adpt_pos" and logs at debug level when it is positive. clearGetCounts calls
        // this for positions 1 to 3 of every adpt it walks, so a clear pass can log many lines.
        int rsClickCount = statisticsPrefs.getInt(
                "rsGet_" + adpt + "_" + splashAdPos, 0);
        if (rsClickCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsGetCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsGetCount = " + rsClickCount);
        }
        return rsClickCount;
    }

    @Override
    public int getSplashClickStatusCount(String bid, int statusCode) {
        return statisticsPrefs.getInt("splashClickStatusCode_"
                + statusCode + "_" + bid, 0);
    }

    @Override
    public void setBdIconGetCount(int value) {
        statisticsPrefs.edit().putInt("bdIconGet", value).commit();
    }

    @Override
    public void setRsGetCount(int value, int adpt, int splashAdPos) {
        // Position 0 is skipped, and a positive stored value is logged after the write, once here
        // and once in getRsGetCount.
        if (splashAdPos == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("rsGet_" + adpt + "_" + splashAdPos, value).commit();
        int rsGetCount = getRsGetCount(adpt, splashAdPos);
        if (rsGetCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsGetCount \uff1asplashAdPos =  " + splashAdPos + ", adpt = " + adpt + ", rsGetCount = " + rsGetCount);
        }
    }

    /**
     * Get-success version of the clear pass. It zeroes four totals and clears the per-adpt and
     * channel success keys for adpt 1 to 47 and the maxSubCon range. This family has no per-id set
     * and no icon key.
     */
    @Override
    public void clearGetSuccessStatistics(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit()
                .putInt("bdRsGetSuccess", 0)
                .putInt("bdBannerGetSuccess", 0)
                .putInt("bdIconGetSuccess", 0)
                .putInt("bdTryLuckyGetSuccess", 0)
                .commit();

        for (int i = 1; i < 48; i++) {
            clearGetSuccessCounts(i);

            // 这里清除ChannelGetSuccessCount的KEY，渠道按位取值
            for (int j = 0; j <= 7; j++) {
                int channel = 1 << j;
                if (getChannelGetSuccessCount(i, channel) > 0) {
                    statisticsPrefs.edit().remove("ChannelGetSuccess_" + i + "_" + channel).commit();
                }
            }
            // 清除渠道为0的KEY
            if (getChannelGetSuccessCount(i, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelGetSuccess_" + i + "_0").commit();
            }
        }

        SharedPreferences prefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int maxSubCon = prefs.getInt("maxSubCon", 1000);
        if (maxSubCon > 1000) {
            for (int i = 1000 + 1; i <= maxSubCon; i++) {
                clearGetSuccessCounts(i);
            }
        }
    }

    /**
     * Called by setOtherClickCount for a non-empty bid. getPrivateKeys returns this set to
     * clearClickStatistics.
     */
    public void addOtherBannerClickBid(String bid) {
        Set<String> storedBids = statisticsPrefs
                .getStringSet("otherBannerClickBids", null);

        // 不能直接修改getStringSet返回的集合，否则可能不会写入
        Set<String> bids = new HashSet<String>();
        if (storedBids != null) {
            bids.addAll(storedBids);
        }
        bids.add(bid);
        statisticsPrefs.edit()
                .putStringSet("otherBannerClickBids", bids).commit();
    }

    @Override
    public int getBdRsShowCount() {
        return statisticsPrefs.getInt("bdRsShow", 0);
    }

    @Override
    public int getRsGetCountBySplashPos(int adpt, int splashPos) {
        // Double-underscore get family, e.g. "rsGet__4_2"; clearGetCounts removes it for positions
        // 1 to 3 when positive.
        int rsGetCount = statisticsPrefs.getInt(
                "rsGet__" + adpt + "_" + splashPos, 0);
        return rsGetCount;
    }

    @Override
    public void setBdIconShowCount(int value) {
        statisticsPrefs.edit().putInt("bdIconShow", value).commit();
    }

    @Override
    public void setPosCount(int value, int adpt, int splashPos) {
        // No clear method here removes "pos_" keys, so they last until they are overwritten or the
        // store is wiped by init.
        statisticsPrefs.edit().putInt("pos_" + adpt + "_" + splashPos, value).commit();
    }

    /**
     * Reads the app list on the calling thread, then on a new thread runs init. If a plugin is
     * loaded, it stores a multi-space count based on the plugin's last-login list. Any exception
     * is caught and dropped, which leaves "multiSpace" unchanged.
     */
    @Override
    public void initAndUpdateMultiSpace(final Context context) {
        final ArrayList appList = InitialData.getInstance(context).getAllApps();
        new Thread(new Runnable() {

            @Override
            public void run() {
                init(context);
                if (!ApkInfoHelper.isPluginLoaded()) {
                    return;
                }
                try {
                    List<Integer> lastLogins = PluginManager.getInstance().getLastLogins();
                    if (null != lastLogins && lastLogins.size() >= 0) {
                        // An app list that exists but is empty makes the count one less than the
                        // login count, never below 0: 3 logins give 2 and 0 logins give 0. A null
                        // or non-empty list uses the login count as is.
                        if (appList != null && appList.size() == 0) {
                            setMultiSpaceCount(Math.max(0, lastLogins.size() - 1));
                        } else {
                            setMultiSpaceCount(lastLogins.size());
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }).start();

    }


    public void addSplashShowStatusCode(String bid, int statusCode) {
        Set<String> bids = statisticsPrefs
                .getStringSet("splashShowStatusCodes_"
                        + statusCode, null);
        // Code 3 and bid "abc" add "abc" to "splashShowStatusCodes_3". A new set is written so the
        // stored one is never changed in place.
        Set<String> newBids = new HashSet<String>();
        if (bids != null) {
            newBids.addAll(bids);
        }
        newBids.add(bid);
        statisticsPrefs.edit()
                .putStringSet("splashShowStatusCodes_"
                        + statusCode, newBids).commit();
    }

    public void addOtherIconShowGid(String bid) {
        Set<String> storedGids = statisticsPrefs.getStringSet("otherIconShowGids", null);

        // 不能直接修改getStringSet返回的集合，否则可能不会写入
        Set<String> gids = new HashSet<String>();
        if (storedGids != null) {
            gids.addAll(storedGids);
        }
        gids.add(bid);
        statisticsPrefs.edit()
                .putStringSet("otherIconShowGids", gids).commit();
    }

    @Override
    public int getBdRsClickCount() {
        return statisticsPrefs.getInt("bdRsClick", 0);
    }

    @Override
    public int getRsShowCount(int adpt, int splashAdPos) {
        // Reads "rsShow_adpt_pos" and logs when positive; clearShowCounts reads it for positions 1
        // to 3.
        int rsGetCount = statisticsPrefs.getInt("rsShow_" + adpt + "_" + splashAdPos, 0);
        if (rsGetCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsShowCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsShowCount = " + rsGetCount);
        }
        return rsGetCount;
    }

    @Override
    public void setBdIconClickCount(int value) {
        statisticsPrefs.edit().putInt("bdIconClick", value).commit();
    }

    @Override
    public void setChannelClickCount(int value, int adpt, int statusCode) {
        // Clear loops remove only second parts 0 and the single bits 1 to 128, and only for adpt 1
        // to 47.
        statisticsPrefs.edit().putInt("ChannelClick_" + adpt + "_" + statusCode, value).commit();
    }

    /**
     * Restamps the sync time so needUpload waits a full interval again, and removes forceUp. It
     * also stores the current version code and name, so the next first init of an object sees no
     * version change and skips both backup and upload. Entry counts are left alone, so the
     * more-than-10 rule can still fire until clearEnterStatistics.
     */
    @Override
    public void markUploaded(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        statisticsPrefs.edit().putLong(
                "lastTimeToServer",
                System.currentTimeMillis()).commit();
        statisticsPrefs.edit().remove("forceUp").commit();
        int apkVersion = VersionUtil.getVersionCode(context);
        String apkVersionName = VersionUtil.getVersionName(context);
        statisticsPrefs.edit().putInt("apkVersion", apkVersion)
                .putString("apkVersionName", apkVersionName)
                .commit();
    }

    /**
     * Click version of addSplashShowStatusCode, building the set under "splashClickStatusCodes_" +
     * statusCode.
     */
    public void addSplashClickStatusCode(String bid, int statusCode) {
        Set<String> bids = statisticsPrefs
                .getStringSet(
                        "splashClickStatusCodes_" + statusCode, null);
        Set<String> newBids = new HashSet<String>();
        if (bids != null) {
            newBids.addAll(bids);
        }
        newBids.add(bid);
        statisticsPrefs
                .edit()
                .putStringSet(
                        "splashClickStatusCodes_" + statusCode,
                        newBids).commit();
    }

    @Override
    @Deprecated
    public int getBdBannerGetCount() {
        return statisticsPrefs.getInt("bdBannerGet", 0);
    }

    @Override
    public int getRsShowCountBySplashPos(int adpt, int splashPos) {
        // Double-underscore show family, e.g. "rsShow__1_3"; it is a different key from
        // "rsShow_1_3".
        int rsGetCount = statisticsPrefs.getInt(
                "rsShow__" + adpt + "_" + splashPos, 0);
        return rsGetCount;
    }

    @Override
    public void setOtherIconShowTotal(int value) {
        statisticsPrefs.edit().putInt("otherIconShow", value).commit();
    }

    @Override
    public void setChannelShowCount(int value, int adpt, int statusCode) {
        statisticsPrefs.edit().putInt("ChannelShow_" + adpt + "_" + statusCode, value).commit();
    }

    @Override
    @Deprecated
    public int getBdBannerShowCount() {
        return statisticsPrefs.getInt("bdBannerShow", 0);
    }


    @Override
    public int getRsGetSuccessCount(int adpt, int splashAdPos) {
        // Logs at debug level when positive. clearGetSuccessCounts reads it for positions 1 to 3
        // of each adpt it walks.
        int rsGetSuccessCount = statisticsPrefs.getInt(
                "rsGetSuccess_" + adpt + "_" + splashAdPos, 0);
        if (rsGetSuccessCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsGetSuccessCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsGetSuccessCount = " + rsGetSuccessCount);
        }
        return rsGetSuccessCount;
    }

    @Override
    public void setTryLuckyClickCount(int value) {
        statisticsPrefs.edit().putInt("tryLuckyClick", value).commit();
    }

    @Override
    public void setChannelGetCount(int value, int adpt, int splashAdPos) {
        // The channel clear loops remove only second parts 0, 1, 2, 4 and so on up to 128, for
        // adpt 1 to 47. Any other value stays.
        statisticsPrefs.edit().putInt("ChannelGet_" + adpt + "_" + splashAdPos, value).commit();
    }

    @Override
    public int getOtherBannerShowTotal() {
        return statisticsPrefs.getInt("otherBannerShow", 0);
    }

    @Override
    public int getRsGetSuccessCountBySplashPos(int adpt, int splashPos) {
        int rsGetSuccessCount = statisticsPrefs.getInt(
                "rsGetSuccess__" + adpt + "_" + splashPos, 0);
        // Its keys are removed by clearGetSuccessCounts for positions 1 to 3 without first reading
        // this value.
        return rsGetSuccessCount;
    }

    @Override
    public void setOutTryLuckyClickCount(int value) {
        statisticsPrefs.edit().putInt("outTryLuckyClick", value).commit();
    }

    @Override
    public void setChannelGetSuccessCount(int value, int adpt, int statusCode) {
        statisticsPrefs.edit().putInt("ChannelGetSuccess_" + adpt + "_" + statusCode, value).commit();
    }

    @Override
    public int getBan1ShowCount() {
        return statisticsPrefs.getInt("ban1Show", 0);
    }

    @Override
    public int getPosCount(int adpt, int splashPos) {
        // Key is "pos_" + adpt + "_" + splashPos, e.g. "pos_2_1", which setPosCount writes.
        int rsGetCount = statisticsPrefs.getInt("pos_" + adpt + "_"
                + splashPos, 0);
        return rsGetCount;
    }

    @Override
    public void setTryLuckyShowCount(int value) {
        statisticsPrefs.edit().putInt("tryLuckyShow", value).commit();
    }

    @Override
    public void setIconClickCount(int value, int adpt, int statusCode) {
        // Only second parts 1 to 5 are removed by clearClickStatistics; any other value persists.
        statisticsPrefs.edit().putInt("iconClick_" + adpt + "_" + statusCode, value).commit();
    }

    @Override
    public int getBan2ShowCount() {
        return statisticsPrefs.getInt("ban2Show", 0);
    }

    @Override
    @Deprecated
    public int getLegacyBannerGetSuccessCount(int adpt) {
        int value = statisticsPrefs.getInt("bannerGetSuccess_" + adpt, 0);
        return value;
    }

    @Override
    public int getChannelClickCount(int adpt, int adPos) {
        int value = statisticsPrefs.getInt("ChannelClick_" + adpt + "_" + adPos, 0);
        return value;
    }

    @Override
    @Deprecated
    public int getBdBannerClickCount() {
        return statisticsPrefs.getInt("bdBannerClick", 0);
    }

    @Override
    public int getChannelShowCount(int adpt, int splashAdPos) {
        int value = statisticsPrefs.getInt("ChannelShow_" + adpt + "_" + splashAdPos, 0);
        return value;
    }

    @Override
    public void setBdIconGetSuccessCount(int value) {
        statisticsPrefs.edit().putInt("bdIconGetSuccess", value).commit();
    }

    @Override
    public int getOtherClickTotal() {
        return statisticsPrefs.getInt("otherClick", 0);
    }

    @Override
    public int getChannelGetCount(int adpt, int splashAdPos) {
        int value = statisticsPrefs.getInt("ChannelGet_" + adpt + "_" + splashAdPos, 0);
        return value;
    }

    @Override
    public void setDoubleAppCount(int value) {
        statisticsPrefs.edit().putInt("doubleApp", value).commit();
    }

    @Override
    public int getBdIconGetCount() {
        return statisticsPrefs.getInt("bdIconGet", 0);
    }

    @Override
    public int getChannelGetSuccessCount(int adpt, int splashAdPos) {
        int value = statisticsPrefs.getInt("ChannelGetSuccess_" + adpt + "_" + splashAdPos, 0);
        return value;
    }

    @Override
    public void setMultiSpaceCount(int value) {
        // Written by the background thread of initAndUpdateMultiSpace. No clear method resets it.
        statisticsPrefs.edit().putInt("multiSpace", value).commit();
    }

    @Override
    public int getBdIconShowCount() {
        return statisticsPrefs.getInt("bdIconShow", 0);
    }

    @Override
    public int getIconGetCount(int adpt) {
        // Single-part key per adpt, e.g. "iconGet_6"; clearGetStatistics removes it for adpt 1 to
        // 47 when positive.
        return statisticsPrefs.getInt("iconGet_" + adpt, 0);
    }

    @Override
    public int getIconClickCount(int adpt, int splashAdPos) {
        return statisticsPrefs.getInt("iconClick_" + adpt + "_" + splashAdPos, 0);
    }

    @Override
    public int getBdIconClickCount() {
        return statisticsPrefs.getInt("bdIconClick", 0);
    }

    @Override
    public int getIconShowCount(int adpt) {
        return statisticsPrefs.getInt("iconShow_" + adpt, 0);
    }

    @Override
    public void setIconGetCount(int value, int adpt) {
        statisticsPrefs.edit().putInt("iconGet_" + adpt, value).commit();
    }

    @Override
    public int getOtherIconShowTotal() {
        return statisticsPrefs.getInt("otherIconShow", 0);
    }

    @Override
    public Set<String> getSplashShowStatusCodes(int statusCode) {
        // Returns the bids recorded for one status code, or null when none are recorded.
        // clearShowStatistics calls it with codes 1 to 47.
        return statisticsPrefs
                .getStringSet("splashShowStatusCodes_" + statusCode, null);
    }

    @Override
    public void setIconShowCount(int value, int adpt) {
        statisticsPrefs.edit().putInt("iconShow_" + adpt, value).commit();
    }

    @Override
    public Set<String> getOtherIconGetGids() {
        return statisticsPrefs.getStringSet("otherIconGetGids", null);
    }

    @Override
    public Set<String> getSplashClickStatusCodes(int statusCode) {
        return statisticsPrefs.getStringSet(
                "splashClickStatusCodes_" + statusCode, null);
    }

    @Override
    public int getWdjBannerGetCount() {
        return statisticsPrefs.getInt("wdjBannerGet", 0);
    }

    @Override
    public int getWdjBannerClickCount() {
        return statisticsPrefs.getInt("wdjBannerClick", 0);
    }

    @Override
    public int getWdjBannerShowCount() {
        return statisticsPrefs.getInt("wdjBannerShow", 0);
    }

    @Override
    public Set<String> getWdjPkgs() {
        return statisticsPrefs
                .getStringSet("wdjPkgs", null);
    }

    @Override
    public Set<String> getOtherBannerShowBids() {
        return statisticsPrefs
                .getStringSet("otherBannerShowBids", null);
    }

    // apps ever added to the space (the doubleApp count also drops when one is removed)
    @Override
    public int getAddTotal() {
        // No clear*Statistics method resets this key. Only the full wipe in init removes it.
        return statisticsPrefs.getInt("addTotal", 0);
    }

    @Override
    public void setAddTotal(int total) {
        statisticsPrefs.edit().putInt("addTotal", total).commit();
    }

    // clicks on the grid's native list ads: the "otherClick" total that getOtherClickTotal reads
    @Override
    public int getClickCount() {
        // clearClickStatistics zeroes "otherClick", so this value goes back to 0 after each click
        // clear, together with getOtherClickTotal.
        return statisticsPrefs.getInt("otherClick", 0);
    }

    @Override
    public void setClickCount(int count) {
        statisticsPrefs.edit().putInt("otherClick", count).commit();
    }

    // app starts, counted when the home screen comes to front online (MainFragment.refreshBanner)
    @Override
    public void addStartCount() {
        // Reads the current value with a default of 0 and writes it plus one, so a missing key
        // becomes 1. No clear method here resets it.
        statisticsPrefs.edit().putInt("startCount", statisticsPrefs.getInt("startCount", 0) + 1).commit();
    }

    // content (CPU) icon ads in the home grid: shows, shows in all, and clicks
    @Override
    public int getCpuIconShowCount() {
        // None of the "cpuIcon" keys is touched by the clear methods; they last until they are
        // overwritten or the store is wiped by init.
        return statisticsPrefs.getInt("cpuIconShow", 0);
    }

    @Override
    public void setCpuIconShowCount(int count) {
        statisticsPrefs.edit().putInt("cpuIconShow", count).commit();
    }

    @Override
    public int getCpuIconShowTotal() {
        return statisticsPrefs.getInt("cpuIconShowTotal", 0);
    }

    @Override
    public void setCpuIconShowTotal(int total) {
        statisticsPrefs.edit().putInt("cpuIconShowTotal", total).commit();
    }

    @Override
    public int getCpuIconClickCount() {
        return statisticsPrefs.getInt("cpuIconClick", 0);
    }

    @Override
    public void setCpuIconClickCount(int count) {
        statisticsPrefs.edit().putInt("cpuIconClick", count).commit();
    }
}
