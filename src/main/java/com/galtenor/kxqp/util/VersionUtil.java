package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;

/**
 * Version and channel facts of the app: version code/name from PackageInfo, channels from the
 * manifest meta-data MainChId/SubChId, the main/component versions in use from the "platform" prefs
 * (current_main_version / current_version, written by the update code), falling back to the
 * versions the APK ships with (its version code), and the version history (first and last
 * installed versions), recorded in the "platform" prefs.
 */
public class VersionUtil {

    private static final String TAG = "VersionUtil";

    private static SharedPreferences platformPrefs(Context context) {
        return context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static int metaInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? 0 : meta.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    // Records the first versions once, and the version that ran before this one.
    private static synchronized SharedPreferences history(Context context) {
        SharedPreferences sp = platformPrefs(context);
        int code = getVersionCode(context);
        SharedPreferences.Editor editor = null;
        if (!sp.contains("first_apk_version")) {
            editor = sp.edit();
            editor.putInt("first_apk_version", code);
            editor.putInt("first_main_version", getMainVersion(context));
            editor.putInt("first_comp_version", getCompVersion(context));
        }
        int running = sp.getInt("apk_version", -1);
        if (running != code) {
            if (editor == null) {
                editor = sp.edit();
            }
            if (running > 0) {
                editor.putInt("last_apk_version", running);
            }
            editor.putInt("apk_version", code);
        }
        if (editor != null) {
            editor.commit();
        }
        return sp;
    }

    // version of the APK

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVc(Context context) {
        return getVersionCode(context);
    }

    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getCurrentApkVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getSdkVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getSdkVer(Context context) {
        return getSdkVersion(context);
    }

    // No sub version is appended to the SDK version.
    public static String getSdkSubVer(Context context) {
        return "";
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static int getTargetSdkVer(Context context) {
        return getTargetSdkVersion(context);
    }

    public static int getAppType(Context context) {
        return GameUtilBuild.getPlatformType();
    }

    // channels

    public static int getMainChannel(Context context) {
        return metaInt(context, "MainChId");
    }

    public static int getSubChannel(Context context) {
        return metaInt(context, "SubChId");
    }

    public static int getMainChannelId(Context context) {
        return getMainChannel(context);
    }

    public static int getChannelId(Context context) {
        return getMainChannel(context);
    }

    public static int getChannel(Context context) {
        return getMainChannel(context);
    }

    public static int getChid(Context context) {
        return getMainChannel(context);
    }

    public static int getChidValue(Context context) {
        return getMainChannel(context);
    }

    public static int getSubChannelId(Context context) {
        return getSubChannel(context);
    }

    public static int getSubChid(Context context) {
        return getSubChannel(context);
    }

    public static int getSubChidValue(Context context) {
        return getSubChannel(context);
    }

    public static int getProductId(Context context) {
        return metaInt(context, "ProductId");
    }

    public static int getExtraChannel(Context context) {
        return metaInt(context, "ExtraChId");
    }

    // main version: the one in use, else the APK's

    public static int getApkMainVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getApkMainVer(Context context) {
        return getApkMainVersion(context);
    }

    public static int getMainVersion(Context context) {
        int current = parseInt(platformPrefs(context).getString("current_main_version", "0"), 0);
        return current > 0 ? current : getApkMainVersion(context);
    }

    public static int getMainVer(Context context) {
        return getMainVersion(context);
    }

    public static int getCurrentMainVer(Context context) {
        return getMainVersion(context);
    }

    public static int getCurrentMainVersion(Context context) {
        return getMainVersion(context);
    }

    public static String getMainVerString(Context context) {
        return String.valueOf(getMainVersion(context));
    }

    // component version: the one in use, else the APK's

    public static int getApkCompVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getApkCompVer(Context context) {
        return getApkCompVersion(context);
    }

    public static int getCompatVersion(Context context) {
        return getApkCompVersion(context);
    }

    public static int getCompVersion(Context context) {
        int current = parseInt(platformPrefs(context).getString("current_version", "0"), 0);
        return current > 0 ? current : getApkCompVersion(context);
    }

    public static int getCompVer(Context context) {
        return getCompVersion(context);
    }

    public static int getOtaVersion(Context context) {
        return getCompVersion(context);
    }

    public static int getResVersion(Context context) {
        return getCompVersion(context);
    }

    // history

    public static int getFirstApkVersion(Context context) {
        return history(context).getInt("first_apk_version", 0);
    }

    public static int getFirstApkVer(Context context) {
        return getFirstApkVersion(context);
    }

    public static int getOldVersion(Context context) {
        return getFirstApkVersion(context);
    }

    public static int getLastApkVersion(Context context) {
        return history(context).getInt("last_apk_version", 0);
    }

    public static int getLastApkVer(Context context) {
        return getLastApkVersion(context);
    }

    public static int getFirstMainVersion(Context context) {
        return history(context).getInt("first_main_version", 0);
    }

    public static int getFirstMainVer(Context context) {
        return getFirstMainVersion(context);
    }

    public static int getFirstCompVersion(Context context) {
        return history(context).getInt("first_comp_version", 0);
    }

    public static int getFirstCompVer(Context context) {
        return getFirstCompVersion(context);
    }

    // A user whose first start wrote hello:new_usr.
    public static boolean isNewUser(Context context) {
        return context.getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getBoolean("new_usr", false);
    }

    // The default pay platform: none is built in.
    /** The build's default pay platform (manifest meta-data "PayPlatform"), "" when none. */
    public static String getPlatformName(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("PayPlatform", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void saveAppArray(Context context, String appArray) {
        platformPrefs(context).edit().putString("app_array", appArray).apply();
    }

    public static void saveVipType(Context context, int vipType) {
        platformPrefs(context).edit().putInt("vip_type", vipType).apply();
    }

    // Loads (and so initialises) the class holding the build's settings.
    public static boolean loadBuildConfig(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "loadBuildConfig: " + className + " " + e);
            return false;
        }
    }
}
