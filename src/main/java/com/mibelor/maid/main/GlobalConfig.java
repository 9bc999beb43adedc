/*
 * Holds process-wide static configuration: tables that map numeric style codes to string group
 * labels, a display style cached from the "global_config" shared preferences, and a few permission
 * and storage checks. Most style checks go through getDisplayStyle, which reads "defDisplayStyle"
 * into displayStyle and then compare that cached value with one code. getGroup turns a code into
 * its label by scanning styleGroups and falls back to "DEF_I3". getGroup's fallback write and
 * setDisplayStyle2 take no Context argument, so they write preferences only after setApplication
 * or setAppContext has been called.
 */
package com.mibelor.maid.main;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

import com.mibelor.maid.ProcessUtil;

public class GlobalConfig {
    /**
     * Preferred over application when getGroup and setDisplayStyle2 need a Context; set through
     * setAppContext.
     */
    private static Context appContext;
    private static Application application;

    public static final String[][] emptyGroupsD = new String[][]{};
    /**
     * Each row is {decimal style code, group label}; every lookup parses column 0 with
     * Integer.parseInt, so each code must be a plain integer string. Rows are scanned top to
     * bottom and the first match wins. Code 103 maps to "DEF_I3", the same label getGroup returns
     * for an unlisted code.
     */
    public static final String[][] styleGroups = new String[][]{
            {"57","B1"},
            {"58","C1"},
            {"59","D1"},
            {"77","B2"},
            {"78","C2"},
            {"79","D2"},
            {"60","E1"},
            {"61","F1"},
            {"86","V1"},
            {"87","W1"},
            {"103","DEF_I3"},  // default style: I3
            {"49","T"},
            {"55","Z"},
            {"56","A1"},
            {"33","D"},
            {"36","G"},
            {"68","M1"},
            {"73","I2"},
            {"75","Z2"},
            {"76","A2"},
            {"80","P1"},
            {"81","Q1"},
            {"82","R1"},
            {"83","S1"},
            {"84","T1"},
            {"90","AA"},
            {"91","AB"},
            {"92","AC"},
            {"93","AD"},
            {"94","AE"},
            {"100","I3"},
            {"97","AH"},
            {"98","AI"},
            {"99","AJ"},
            {"101","AK"},
            {"102","AL"},
            {"104","AM"},
            {"105","AN"},
            {"106","AO"},
            {"107","AP"},
            {"108","AK1"},
            {"109","AE1"},
            {"110","AH1"},
            {"111","AI1"},
            {"112","AQ"},
            {"113","AR"},
            {"114","AS"},
            {"115","AT1"},
            {"116","AU1"},
            {"117","AV1"},
            {"118","AW1"},
            {"119","AX1"},
            {"120","AY1"},
            {"121","AZ1"},
            {"122","BA1"},
            {"123","AZ2"},
            {"124","BB1"},
            {"125","BC1"},
            {"126","BD1"},
            {"127","BE1"},
            {"128","AM1"},
            {"129","BF1"},
            {"130","BG1"},
            {"131","BH1"},
            {"132","BI1"},
            {"133","BJ1"},
            {"134","BK1"},
            {"135","BL1"},
            {"136","BM1"},
            {"137","BN1"},
            {"138","BO1"},
            {"139","AQ1"},
            {"140","BH2"},
            {"141","BO2"},
            {"142","BP1"},
            {"143","BB2"},
            {"144","BC2"},
            {"145","BQ1"},
            {"148","BS1"},
            {"146","AV2"},
            {"147","BR1"},
            {"149","BM2"},
    };

    /**
     * Every row here also appears in styleGroups with the same label.
     */
    public static String[][] specialStyleGroups = new String[][] {
            {"100","I3"},
            {"133","BJ1"},
            {"149","BM2"},
            {"143","BB2"},
            {"145","BQ1"},
            {"148","BS1"},
            {"146","AV2"},
    };

    public static final String[][] emptyGroupsF = new String[][]{};

    public static final String[][] emptyGroupsG = new String[][]{};

    /**
     * Both rows repeat entries of styleGroups.
     */
    public static final String[][] extraGroups = new String[][]{
            {"86","V1"},
            {"87","W1"},
    };

    /**
     * Holds the four tables by reference, and abTestGroupSets below is assigned this same array
     * object; emptyGroupsD, emptyGroupsF and emptyGroupsG have no rows.
     */
    public static final String[][] [] allGroups = new String[][][]{
            emptyGroupsD,
            extraGroups,
            emptyGroupsF,
            emptyGroupsG,
    };

    /**
     * Most codes here are absent from styleGroups, so getGroup(30) returns "DEF_I3" rather than
     * "C"; only 106 and 108 to 111 appear in both tables, with the same labels.
     */
    private static String[][] sceneGroups = new String[][] {
            {"30","C"},
            {"34","E"},
            {"35","F"},
            {"37","H"},
            {"38","I"},
            {"39","J"},
            {"40","K"},
            {"41","L"},
            {"42","M"},
            {"43","N"},
            {"44","O"},
            {"46","Q"},
            {"47","R"},
            {"48","S"},
            {"50","U"},
            {"51","V"},
            {"52","W"},
            {"53","X"},
            {"54","Y"},

            {"62","G1"},
            {"63","H1"},
            {"64","I1"},
            {"65","J1"},
            {"66","K1"},
            {"67","L1"},
            {"69","N1"},
            {"70","O1"},
            {"71","G2"},
            {"72","H2"},
            {"74","J2"},
            {"85","U1"},
            {"88","X1"},
            {"89","Y1"},
            {"95","AF"},
            {"96","AG"},
            {"106","AO"},
            {"108","AK1"},
            {"109","AE1"},
            {"110","AH1"},
            {"111","AI1"},
    };

    /**
     * isBannerStyle scans this table; all seven codes also appear in styleGroups.
     */
    public static String[][] bannerStyleGroups = new String[][] {
            {"75","Z2"},
            {"76","A2"},
            {"68","M1"},
            {"80","P1"},
            {"81","Q1"},
            {"82","R1"},
            {"83","S1"},
    };

    /**
     * loadDefaultStyle and initDefaultStyle read "defStyle" only while this holds -1, so from its
     * starting value of 0 nothing is loaded until some caller sets it to -1.
     */
    public static int defaultStyle = 0;
    /**
     * loadDefaultBannerStyle reads "defBannerStyle" only while this is -1; it starts at 1.
     */
    public static int defaultBannerStyle = 1;

    /**
     * Cache for getDisplayStyle: -1 means not yet read or nothing stored, and the preference is
     * read again only while the cache is still -1. Once filled, later writes to "defDisplayStyle",
     * including the one in getGroup, are not seen by this process.
     */
    public static int displayStyle = -1;

    public static boolean enabled = false;
    private static int unusedFlag = -1;
    /**
     * Set by setReady and returned by isReady; nothing else in this class reads it.
     */
    private static boolean ready = false;

    /**
     * 判断是否拥有存储权限
     */
    public static boolean hasStoragePermission(Context context) {
        // Android 6.0 及以上且未获得存储权限时返回false
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Like the other single-code checks, this compares the cached display style, so a null context
     * before the first load yields -1 and false.
     */
    public static boolean isStyle133(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 133;
    }

    public static boolean isLegacyStyleC(Context context) {
        return false;
    }

    public static boolean isLegacyStyleD(Context context) {
        return false;
    }

    public static boolean isStyle149(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 149;
    }

    public static boolean isStyle145(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 145;
    }

    public static boolean isStyle148(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 148;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Example: getGroup(58) finds row {"58","C1"} and returns "C1"; getGroup(30) finds no row,
     * falls through and returns "DEF_I3".
     */
    public static String getGroup(int style) {
        Log.d("GlobalConfig", "getGroup: style = " + style);

        for (int i = 0; i < styleGroups.length; i++) {
            if (style == Integer.parseInt(styleGroups[i][0])) {
                return styleGroups[i][1];
            }
        }
        // A miss also stores 103 under "defDisplayStyle", but only in a process whose name ends
        // with ":olle", using appContext or else application. The write is skipped when neither is
        // set, and the cached displayStyle is left unchanged.
        if (style != 103) {//default style: I3
            String processName = ProcessUtil.getProcessName();
            if(processName != null && processName.endsWith(":olle")) {
                Context context = null;
                if (appContext != null) {
                    context = appContext;
                }
                if (context == null) {
                    if (application != null) {
                        context = application;
                    }
                }
                if (context != null) {
                    // On API 11 and later MODE_MULTI_PROCESS lets other processes see this
                    // asynchronous apply() write when they next open the file.
                    context.getSharedPreferences("global_config", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit()
                            .putInt("defDisplayStyle", 103).apply();
                }
            }
        }
        return "DEF_I3";  // default style: I3
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void saveDisplayStyle(Context context, int style) {
        // commit() writes "defDisplayStyle2" synchronously before DisplayStyleSetter.apply runs;
        // this key is not the "defDisplayStyle" that getDisplayStyle caches.
        context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putInt("defDisplayStyle2", style).commit();
        DisplayStyleSetter.apply(style);
    }

    public static void setDataDirectorySuffix(String id) {
        // WebView.setDataDirectorySuffix exists from API 28 and must run before the process first
        // creates a WebView; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= 28) {
            WebView.setDataDirectorySuffix(id);
        }
    }

    public static void setReady(boolean ready) {
        GlobalConfig.ready = ready;
    }

    public static void loadDefaultStyle(Context context) {
        // A null context or an already loaded value leaves defaultStyle unchanged; a missing key
        // stores -1, so the read repeats on the next call.
        if (context != null && defaultStyle == -1) {
            defaultStyle = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("defStyle", -1);
        }
    }

    public static boolean isExternalStorageAvailable(Context context) {
        // A null context falls back to the stored application; if that is null too, the permission
        // check is skipped and only the mount state decides.
        if (context == null) {
            context = getApplication();
        }
        if (context != null) {
            // The runtime permission is checked only when both the device and the app's target SDK
            // are API 23 or later.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) {
                int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        // True only when external storage is mounted with read and write access.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }



    public static boolean isReady() {
        return ready;
    }

    public static boolean isBannerStyle(int style) {
        for(int i=0; i < bannerStyleGroups.length; i++){
            if(style == Integer.parseInt(bannerStyleGroups[i][0])) {
                return true;
            }
        }
        return false;
    }

    public static int getDisplayStyle(Context context) {
        // Reads the preference only while the cache is -1 and a context is given; a null context
        // with an empty cache returns -1.
        if (displayStyle == -1 && context != null) {
            displayStyle = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("defDisplayStyle", -1);
        }
        return displayStyle;
    }

    public static int getDisplayStyle2(Context context) {
        // Unlike getDisplayStyle, this reads "defDisplayStyle2" on every call with no cache and
        // turns a missing key (-1) into 7.
        int style = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("defDisplayStyle2", -1);
        if (style == -1) {
            style = 7;
        }
        return style;
    }

    public static int getFlagsCode(Context context) {
        // isFeatureEnabled returns true, so the result is 4 when getDisplayStyle2 gives 7 (1 + 2 +
        // 1) and 3 for any other value (0 + 2 + 1).
        return (isStyle7(context)?1:0) + (isFeatureEnabled(context)?2:0) + 1;
    }

    public static boolean isStyle7(Context context) {
        int style = GlobalConfig.getDisplayStyle2(context);
        // True when "defDisplayStyle2" is 7 or not stored at all.
        return style == 7;
    }

    public static boolean isFeatureEnabled(Context context) {
        return true;
    }

    public static boolean isNotStyle9(Context context) {
        // True for any cached style other than 9, including -1 when nothing is stored.
        int style = GlobalConfig.getDisplayStyle(context);
        return style != 9;
    }

    public static int initDefaultStyle(Context context) {
        if (defaultStyle == -1 && context != null) {
            defaultStyle = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("defStyle", -1);
        }
        // Returns 0 whatever was loaded; the loaded value is in defaultStyle.
        return 0;
    }

    public static int loadDefaultBannerStyle(Context context) {
        if (defaultBannerStyle == -1 && context != null) {
            defaultBannerStyle = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("defBannerStyle", -1);
        }
        // Returns 1 whatever was loaded; the loaded value is in defaultBannerStyle.
        return 1;
    }

    public static String getGroupForDisplayStyle(Context context) {
        // getDisplayStyle repeats this -1 check, so with nothing stored displayStyle stays -1, and
        // getGroup(-1) returns "DEF_I3" and may write 103 in the ":olle" process.
        if (displayStyle == -1) {
            displayStyle = getDisplayStyle(context);
        }
        return getGroup(displayStyle);
    }

    public static boolean isStyle44(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 44;
    }

    public static boolean isFeatureDisabled(Context context) {
        return false;
    }

    public static long getNewUserTime(Context context) {
        // Both files default "new_usr_time" to 0 and the larger value wins, so 0 and 500 give 500,
        // and two missing keys give 0.
        SharedPreferences sp_1 = context.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        SharedPreferences sp_2 = context.getSharedPreferences("main_process", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        long usrTime_1 = sp_1.getLong("new_usr_time",0);
        long usrTime_2 = sp_2.getLong("new_usr_time",0);
        Log.d("GlobalConfig", "getNewUserTime: new_usr_time = " + usrTime_1 + " , " + usrTime_2);

        return (usrTime_2 > usrTime_1) ? usrTime_2 : usrTime_1;
    }

    public static boolean isStyle95(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 95;
    }

    public static boolean isFeatureEnabledP(Context context) {
        return true;
    }

    public static boolean isNotBannerStyle(Context context) {
        // With a null context and an empty cache this checks -1, which is not a banner code, so
        // the result is true.
        return  !isBannerStyle(GlobalConfig.getDisplayStyle(context));
    }

    public static boolean isStyleNotSupported(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        isBannerStyle(style);
        return false;
    }

    public static boolean isStyle101Or108(Context context){
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 101 || style == 108;
    }

    public static boolean isStyle146Except117(Context context){
        int style = GlobalConfig.getDisplayStyle(context);
        // True only for 146; any other code, 117 included, gives false.
        if(style == 117)
            return false;
        else if(style == 146)
            return true;
        return false;
    }

    public static boolean isStyle146(Context context){
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 146;
    }

    public static boolean isStyle143Except124(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        // True only for 143; any other code, 124 included, gives false.
        if(style == 124)
            return false;
        else if(style == 143)
            return true;
        return false;
    }

    public static boolean isFeatureDisabledW(Context context) {
        return false;
    }

    public static boolean isStyle143(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        return style == 143;
    }

    public static boolean isFeatureDisabledY(Context context) {
        return false;
    }

    // The style groups and the device's style as the A/B-test callers ask for them.

    public static final String[][][] abTestGroupSets = allGroups;

    /**
     * Same lookup and same fallback write as getGroup.
     */
    public static String getAbTestType(int style) {
        return getGroup(style);
    }

    public static String getAbTest(Context context) {
        return getGroupForDisplayStyle(context);
    }

    public static int getDeviceCode(Context context) {
        return getDisplayStyle(context);
    }

    // Whether the code is one of the known style groups.
    public static boolean checkStyleCode(int code) {
        // Same scan as getGroup but with no fallback write: true for any code listed in
        // styleGroups, false for others such as 30.
        for (int i = 0; i < styleGroups.length; i++) {
            if (code == Integer.parseInt(styleGroups[i][0])) {
                return true;
            }
        }
        return false;
    }

    public static void setDisplayStyle2(int style) {
        // Uses appContext, else application; with neither set the call does nothing. Unlike
        // saveDisplayStyle, the write is an asynchronous apply() and DisplayStyleSetter is not
        // called.
        Context context = appContext != null ? appContext : application;
        if (context != null) {
            context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putInt("defDisplayStyle2", style).apply();
        }
    }

    public static boolean useMainActivity(Context context) {
        return true;
    }

    public static boolean useExternalStorage(Context context) {
        // Same permission and mount checks as isExternalStorageAvailable, including its fallback
        // to the stored application.
        return isExternalStorageAvailable(context);
    }

    public static boolean needPrivacyDialog(Context context) {
        return true;
    }

    public static boolean isCleanMasterStyle(Context context) {
        return false;
    }

    public static boolean isMiuiStyle(Context context) {
        return false;
    }

    public static boolean isLiteMode(Context context) {
        return false;
    }

    public static boolean isRealStyle(Context context) {
        return false;
    }

    public static boolean isStyleOverride(Context context) {
        return false;
    }
}
