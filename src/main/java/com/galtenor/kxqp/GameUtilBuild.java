package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * Build, channel and version helpers of the app (version facts come from VersionUtil).
 */
public class GameUtilBuild {

    private static final String TAG = "GameUtilBuild";
    // Platform type of this build, sent as "type" and kept in prefs platform:ptype.
    private static final int PLATFORM_TYPE = 1;

    private static GameUtilBuild instance;
    private Context context;

    public static synchronized GameUtilBuild getIntance() {
        if (instance == null) {
            instance = new GameUtilBuild();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static int getPlatformType() {
        return PLATFORM_TYPE;
    }

    // Display-style user groups: the group name of the style (GlobalConfig.getGroup) starts with the letter.
    public static boolean checkIsUserC(int style) {
        return isUserOfGroup(style, "C");
    }

    public static boolean checkIsUserM(int style) {
        return isUserOfGroup(style, "M");
    }

    private static boolean isUserOfGroup(int style, String letter) {
        for (String[] group : GlobalConfig.styleGroups) {
            if (Integer.parseInt(group[0]) == style) {
                return group[1].startsWith(letter);
            }
        }
        return false;
    }

    // Reports the AB-test group once per group; true when it had been reported already.
    public static boolean checkSent(Context context, String abTestType) {
        SharedPreferences sp = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String sent = sp.getString("abTestTypeSent", null);
        if (abTestType == null || abTestType.equals(sent)) {
            return true;
        }
        EventTracker.getInstance().newEvent().setDescription("abTest").setValue(abTestType).build().send(context);
        sp.edit().putString("abTestTypeSent", abTestType).apply();
        return false;
    }

    // channels and versions

    public static int getMainChId(Context context) {
        return VersionUtil.getMainChannel(context);
    }

    public static int getSubChId(Context context) {
        return VersionUtil.getSubChannel(context);
    }

    public static int getApkMainCh(Context context) {
        return getMainChId(context);
    }

    public static int getApkSubCh(Context context) {
        return getSubChId(context);
    }

    // The component version the APK ships with.
    public static int getCompVersion(Context context) {
        return VersionUtil.getApkCompVersion(context);
    }

    public static int getOTAVersion(Context context) {
        return VersionUtil.getOtaVersion(context);
    }

    public int getMainVersion() {
        return context == null ? 0 : VersionUtil.getMainVersion(context);
    }

    public int getCompVersion() {
        return context == null ? 0 : VersionUtil.getCompVersion(context);
    }

    // Version code of an installed package, 0 when it is not installed.
    public static int getApkVersion(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }

    // device

    public static String getAndroidId(Context context) {
        return DeviceIdUtils.getAndroidId(context);
    }

    public String getIMEI(Context context) {
        return DeviceIdUtils.getImei(context);
    }

    public static boolean checkWifiState(Context context) {
        return DeviceIdUtils.isWifiConnected(context);
    }

    // MD5 of the text as lower-case hex; null for null.
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // storage

    public boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getFreeSpace(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getFreeSpace(String path) {
        return path == null ? 0 : getFreeSpace(new File(path));
    }

    // The app's root folder for its game_res files, ending with "/": "<sd>/.<pkg>/" when external
    // storage can be used, else the app's data folder.
    public static String getAppRootDir(Context context) {
        if (GlobalConfig.isExternalStorageAvailable(context)) {
            return Environment.getExternalStorageDirectory().getPath() + "/." + context.getPackageName() + "/";
        }
        return context.getApplicationInfo().dataDir + "/";
    }

    // Writes the version text to <root>/game_res/<key>.
    public static void saveVersionToFileByKey(Context context, String version, String key) {
        if (version == null || key == null) {
            return;
        }
        File file = new File(getAppRootDir(context) + "game_res/" + key);
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(version.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "saveVersionToFileByKey: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // processes

    // Whether one of the app's processes is in the foreground.
    public boolean isTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName != null && info.processName.startsWith(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    // Pid of the app's main process when the caller runs in another one, else 0.
    public int remoteRunningPid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return 0;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (context.getPackageName().equals(info.processName) && info.pid != Process.myPid()) {
                return info.pid;
            }
        }
        return 0;
    }
}
