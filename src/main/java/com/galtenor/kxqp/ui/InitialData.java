/*
 * Builds the game-center app lists from XML config files of glist elements and prepares add-on
 * jars at run time. Each parser turns glist attributes into AppInfo entries, drops some by type,
 * file presence, launchability and download status, and then orders them by a stored priority or
 * per-uid position string. The singleton from getInstance starts a background parse of
 * cache_list.config into cacheEntries, which the list parsers read and prune while they resolve
 * icons. loadDynamicJar chooses a jar by comparing a stored version, the manifest version and
 * ApkInfoHelper's current version, copies it out of assets if needed, adds it to the class loader
 * through HackUtil, and registers its assets through AssetManager. The flags parsing, reinstalling
 * and uidMask and the count maps are plain fields that background threads and callers share
 * without locking.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.DownloadInfo;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.CloseUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.main.DownloadBeanConverter;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.ThreadPoolUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitialData {

    /**
     * Created on the first getInstance call under the class lock; the context passed to that first
     * call is the one every later caller gets.
     */
    private static InitialData instance;

    /**
     * One glist entry of cache_list.config, kept in cacheEntries under its glib; version and flag
     * are 0 when their attributes fail to parse.
     */
    class CachedGame {
        public String gameLib;
        public String gameName;
        public int version;
        public String versionName;
        public String iconPath;
        public int flag;

        public CachedGame(String gameLib, String gameName, int version,
                          String versionName, String iconPath, int flag) {
            this.gameLib = gameLib;
            this.gameName = gameName;
            this.version = version;
            this.versionName = versionName;
            this.iconPath = iconPath;
            this.flag = flag;
        }
    }

    private boolean loading = false;

    private Context context;

    private Activity activity;

    /**
     * Set true when parseDownloadedAppList starts and false once it returns a non-empty list.
     */
    private boolean firstLoad = true;

    private static boolean firstStart = true; // 是否为 游戏中心 第一次启动

    /**
     * True while a reinstall thread runs; reinstallAppsForUid reads it together with uidMask to
     * refuse a second run for the same uid.
     */
    private boolean reinstalling = false;

    /**
     * Re-entry guard for parseAppDetails; every exit path of that method sets it back to false.
     */
    private boolean parsing = false;

    /**
     * Wall-clock milliseconds at construction.
     */
    private long initTime = 0L;

    /**
     * Scratch map rebuilt for each parsed entry: baseCounts first, then counts, so a key present
     * in both takes its value from counts.
     */
    private Map<String, Integer> msgCounts = new HashMap<>();

    /**
     * Message counts keyed "<glib>_<uid>", for example "x_0"; they override baseCounts when the
     * list is parsed.
     */
    private Map<String, Integer> counts = new HashMap<>();

    private Map<String, Integer> baseCounts = new HashMap<>();

    /**
     * VersionManager is a singleton that needs a context before it can build paths, so the context
     * is set on each call.
     */
    public static String getApkDirectory(Context context) {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(context);
        return vm.getStoragePath();
    }

    /**
     * Joins the lines with their line breaks removed, so "a\nb" yields "ab". Any exception is
     * logged and whatever was read so far is returned, which is "" when the file can't be opened.
     */
    private String readFile(File file) {
        String result = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);

            String str;
            while ((str = reader.readLine()) != null) {
                result = result + str;
            }

            inputStreamReader.close();
        } catch (Exception e) {
            Log.d("InitialData", "e=" + e);
        }

        return result;
    }

    /**
     * Subtracts 32 from the first char, which turns a lowercase ASCII letter into its uppercase
     * form: "bd" gives "Bd". Callers pass identifiers that start with a lowercase letter; an empty
     * string throws ArrayIndexOutOfBoundsException.
     */
    public static String capitalize(String s) {
        char[] cs = s.toCharArray();
        cs[0] -= 32;

        String str = String.valueOf(cs);
        Log.v("InitialData", "capitalize:" + str);
        return str;
    }

    /**
     * Sorts appList in place by the package order stored for uid, then saves the resulting order
     * back, so the stored string comes to match the list. The same list object is returned.
     */
    public static ArrayList<AppInfo> sortByPosition(Context context,
                                                       ArrayList<AppInfo> appList, int uid) {
        // A null context or list, or an empty list, is returned untouched and nothing is saved.
        if (context == null || appList == null || appList.size() == 0) return appList;

        // Prefs file "app_position", key "app_position_string_64_<uid>"; with no stored order the
        // sort is skipped but the current order is still saved.
        String positionStr = PrefsUtil.getString(context, "app_position",
                "app_position_string_64_" + uid, "");
        if (!TextUtils.isEmpty(positionStr)) {
            // The comparator reads its arguments crosswise: pkg1 comes from the second item and
            // pkg2 from the first, so index2 - index1 is position(first) - position(second) and
            // the sort is ascending by position. For example, with "a;b;c;" stored, a (index 0)
            // sorts before c (index 4). An item whose package is null or absent from the string is
            // ordered after the other item; two absent packages compare equal.
            Collections.sort(appList, new Comparator() {
                public int compareByPosition(AppInfo appDetails1, AppInfo appDetails2) {
                    String pkg1 = appDetails2.getAppPackageName();
                    if (pkg1 == null) return -1;
                    else {
                        String pkg2 = appDetails1.getAppPackageName();
                        if (pkg2 == null) return 1;
                        else {
                            int index1 = positionStr.indexOf(pkg1);
                            if (index1 == -1) return positionStr.indexOf(pkg2) == -1 ? 0 : -1;
                            else {
                                int index2 = positionStr.indexOf(pkg2);
                                if (index2 == -1) return 1;
                                else {
                                    return index2 - index1;
                                }
                            }
                        }
                    }
                }

                // The raw Comparator makes every element be cast to AppInfo; any other element
                // type throws ClassCastException.
                @Override
                public int compare(Object ad1, Object ad2) {
                    return compareByPosition((AppInfo) ad1, (AppInfo) ad2);
                }
            });
        }

        // The save happens only when ArmAppManager.isArm64Plugin is true and uid is not negative;
        // both are checked inside savePositionsForUid.
        savePositionsForUid(context, (List<AppInfo>) appList, uid);
        return appList;
    }

    /**
     * 在app_position中去掉指定应用的包名
     */
    public static void removeAppPosition(Context context, AppInfo app) {
        // A null app is ignored; otherwise its own package and uid pick the stored string.
        if (app == null) return;
        removeAppPositionFor(context, app.getAppPackageName(), app.getUid());
    }

    /**
     * Calls the hidden AssetManager.addAssetPath by reflection on the context's own AssetManager,
     * so files under assets/ inside the jar at assetPath can be opened through it. A failure is
     * only logged and the method returns normally.
     */
    private void loadAssetPath(Context context, String assetPath) {
        Log.d("InitialData", "loadAssets: " + assetPath);
        try {
            Method method = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            method.invoke(context.getResources().getAssets(), assetPath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InitialData", "exception = " + e.getMessage());
        }
    }

    /**
     * 删除app_position中指定应用的包名
     */
    public static void removeAppPositionFor(Context context,
                                            String pkg, int uid) {
        // A null context or a negative uid leaves the stored order unchanged.
        if (context == null) return;
        if (uid < 0) return;

        // Same key layout as sortByPosition, one string per uid.
        String positionStr = "app_position_string_64_" + uid;
        String positionStrValue = PrefsUtil.getString(context, "app_position", positionStr, "");
        if (TextUtils.isEmpty(positionStrValue)) return;
        // contains tests the bare name, but replace removes "pkg;", so "a;b;c;" with pkg "b"
        // becomes "a;c;". The prefs are rewritten only when the name occurs somewhere in the
        // string.
        if (positionStrValue.contains(pkg)) {
            positionStrValue = positionStrValue.replace(pkg + ";", "");
            PrefsUtil.putString(context, "app_position", positionStr, positionStrValue);
        }
    }

    /**
     * Picks a probe asset for four channel identifiers ("bd", "gdtnew", "oppoOperate", "oppoAd");
     * any other identifier leaves assetName null. isLocal true means the channel classes were
     * already loadable: the probe is opened from the app's own assets, and only "bd" falls back to
     * the cached bd.jar when the probe is missing. isLocal false means a jar was just loaded, so
     * each of the four channels needs its assets. The jar is added as an asset path only if its
     * zip holds "assets/<assetName>".
     */
    private void checkAndLoadAssets(Context context, String identifing, String jarPath, boolean isLocal) {
        if (identifing == null) return;
        String assetName = null;
        if (identifing.equals("bd")) {
            assetName = "bdxadsdk.jar";
        } else if (identifing.equals("gdtnew")) {
            assetName = "gdt_plugin/gdtadv2.jar";
        } else if (identifing.equals("oppoOperate")) {
            assetName = "nearme/oppo_game_service_201802.so";
        } else if (identifing.equals("oppoAd")) {
            assetName = "oppo_cmn_ui_web_close_bn.png";
        }
        Log.d("InitialData", "checkAndLoadAssets: assetName = " + assetName);
        // Stays false unless one of the branches below sets it, so an unknown identifier never
        // reaches addAssetPath.
        boolean needLoad = false;
        if (isLocal) {
            if (assetName != null) {
                InputStream bdIs = null;
                try {
                    bdIs = this.context.getAssets().open(assetName);
                } catch (Exception e) {
                    Log.e("InitialData", "checkAndLoadAssets: has exception = " + e.getMessage());
                }
                // The probe opened from the app's own assets, so they already hold it and nothing
                // is loaded; the stream is opened only to test that and is closed at once.
                if (bdIs != null) {
                    try {
                        bdIs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only "bd" has a cached-jar fallback; for the other local channels a missing
                    // probe ends here with needLoad false.
                    if ("bd".equals(identifing)) {
                        jarPath = "/data/data/" + this.context.getPackageName() + File.separatorChar + ".platformcache/bd.jar";
                        needLoad = true;
                    }
                }
            }
        } else {
            // Called after a fresh load, so each of the four known channels needs its jar's
            // assets; other identifiers stop here.
            if (identifing.equals("bd")) {
                needLoad = true;
            } else if (identifing.equals("gdtnew")) {
                needLoad = true;
            } else if (identifing.equals("oppoOperate")) {
                needLoad = true;
            } else if (identifing.equals("oppoAd")) {
                needLoad = true;
            }
        }
        Log.d("InitialData", "checkAndLoadAssets: " + needLoad);
        if (needLoad) {
            Log.v("InitialData", "to reload " + identifing + " jar assets");
            // Recomputes the jar location with the same version rule as loadDynamicJar. The larger
            // of the stored "<id>_version" pref and the manifest version is compared with
            // ApkInfoHelper's current version. For example, stored 3, manifest 5 and current 7
            // give 5 < 7, so the path becomes ".platformcache/tmp/bd/bd.jar". A missing jar also
            // selects the tmp path; otherwise the cache directory path is used.
            if (jarPath == null || !(new File(jarPath)).exists()) {
                ApkInfoHelper ge = ApkInfoHelper.getInstance();
                ge.setContext(context);
                // The second argument is the raw mode value: 0 is MODE_PRIVATE and 4 is
                // MODE_MULTI_PROCESS, chosen by API level as in the rest of this class.
                SharedPreferences sp = this.context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
                int local_jarVersion = Integer.parseInt(ge.getCurrentVersion(identifing));
                String fileNmae = identifing + ".jar";
                boolean exists = (new File(jarPath)).exists();
                int current_jarVersion = Integer.parseInt(sp.getString(identifing + "_version", "-1"));
                int jarVersion = this.getCompVersion(identifing);
                int noDecodeVersion = (current_jarVersion < jarVersion) ? jarVersion : current_jarVersion;
                String cacheDir = "/data/data/" + this.context.getPackageName() + File.separatorChar + ".platformcache";
                String tmpDir = "/data/data/" + this.context.getPackageName() + File.separatorChar + ".platformcache" + File.separatorChar + "tmp" + File.separatorChar + identifing;
                if (noDecodeVersion < local_jarVersion || !exists) {
                    jarPath = tmpDir + File.separatorChar + fileNmae;
                } else {
                    jarPath = cacheDir;
                }
            }
            // Opens the jar as a zip and looks for "assets/<assetName>". Any error while opening
            // it, such as a missing or non-zip file, counts as absent and so turns needLoad off.
            if (assetName != null && assetName.length() > 0) {
                boolean exists = true;
                try {
                    ZipFile jarFile = new ZipFile(jarPath);
                    ZipEntry ze = jarFile.getEntry("assets/" + assetName);
                    exists = ze != null;
                    CloseUtil.closeQuietly(jarFile);
                } catch (Exception e) {
                    exists = false;
                }
                Log.d("InitialData", "checkAndLoadAssets: " + assetName + ", exists = " + exists);
                if (!exists) {
                    Log.d("InitialData", "assets not exists " + jarPath);
                }
                needLoad = exists;
            }
            // The asset path is added only when the probe entry was found in the jar.
            if (needLoad) {
                Log.d("InitialData", "checkAndLoadAssets: " + jarPath);
                loadAssetPath(this.context, jarPath);
            }
        }
    }

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * does not hold on to a short-lived Activity. With a null context the instance is left without
     * a context and no background parse starts. Otherwise parseAppDetails runs on the thread pool,
     * so cacheEntries can still be empty when the first list is parsed.
     */
    private InitialData(Context context) {
        if (context == null) return;

        this.context = context.getApplicationContext();
        if (this.context == null) this.context = context;
        ApkInfoHelper.getInstance().setContext(this.context);

        if (activity != null) {
            firstStart = this.context.getSharedPreferences("extractInfo",
                    Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                    .getBoolean("gameCenterFirstStart", true);
        }

        // Construction time in milliseconds.
        initTime = System.currentTimeMillis();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                parseAppDetails();
            }
        });
    }

    /**
     * The uid is taken from the first item; a null or empty list saves nothing.
     */
    public static void savePositions(Context context, List<AppInfo> appList) {
        if (appList == null || appList.size() <= 0) return;

        savePositionsForUid(context, appList, appList.get(0).getUid());
    }

    /**
     * Stores each package followed by ";", so [a, b] becomes "a;b;", and a null package name is
     * written as "null;". Nothing is written unless the arm64 plugin is present and uid is not
     * negative; an empty list stores "".
     */
    public static void savePositionsForUid(Context context, List<AppInfo> appList, int uid) {
        if (context == null) return;
        if (!ArmAppManager.isArm64Plugin(context)) return;
        if (uid < 0) return;

        String positionStr = "";
        for (AppInfo item : appList)
            positionStr = positionStr + item.getAppPackageName() + ";";

        PrefsUtil.putString(context, "app_position",
                "app_position_string_64_" + uid, positionStr);
    }

    /**
     * Does nothing unless the dex file exists. It first makes a "lib_<packageName>" directory
     * beside the dex for native libraries. Then it loads HackUtil through ClassLoaderHolder and
     * calls one of its static methods by reflection. If the parent of the context's class loader
     * can see ImageLoaderUtil, addJarToClassLoaderList is used (with an extra boolean); otherwise
     * addJarToClassLoaderRaw is used.
     */
    private void addJarToClassLoader(String packageName, String dexPath, File dex) {
        if (dex.exists()) {
            String appDexPath = dex.getParent();
            String appLibPath = appDexPath + "/lib_" + packageName;
            File appLibFile = new File(appLibPath);
            if (!appLibFile.exists() || !appLibFile.isDirectory()) {
                appLibFile.mkdirs();
            }

            ClassLoader myClassLoader = this.context.getClassLoader();
            Log.d("InitialData", "mClassLoader = " + ClassLoaderHolder.classLoader);
            // The holder is seeded with the context's loader only while it is empty, so HackUtil
            // is resolved through whichever loader was stored first.
            if (ClassLoaderHolder.classLoader == null) {
                ClassLoaderHolder.classLoader = myClassLoader;
            }
            Class HackUtil = ClassLoaderHolder.loadClass("com.galtenor.kxqp.pay.util.HackUtil");

            int sdkInt = Build.VERSION.SDK_INT;
            Log.d("InitialData", "HackUtil = " + HackUtil + ", sdkInt = " + sdkInt);
            boolean isRawClassLoader = false;
            ClassLoader parentClassLoader = null;
            if (myClassLoader != null) {
                parentClassLoader = myClassLoader.getParent();
                if (parentClassLoader != null) {
                    try {
                        // initialize=false only checks that the parent loader can find the class,
                        // without running its static initializer. A failure logs "app mode" and
                        // leaves isRawClassLoader false.
                        Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, parentClassLoader);
                        isRawClassLoader = true;
                    } catch (Exception e) {
                        Log.i("InitialData", "app mode");
                    }
                }
            }

            boolean isAlipay = TextUtils.equals(packageName, "alipay");
            boolean isGdtNew = TextUtils.equals(packageName, "gdtnew");
            boolean needLoad = false;
            if (isAlipay || isGdtNew) {
                needLoad = true;
            } else {
                needLoad = false;
            }
            Log.d("InitialData", "needLoad = " + needLoad);
            if (isRawClassLoader) {
                // From API 28 the Apache HTTP legacy classes are no longer on the default boot
                // classpath, so for "alipay" and "gdtnew" the system legacy jar is added first.
                if (sdkInt >= 28 && needLoad) {
                    File file = new File("/system/framework/org.apache.http.legacy.boot.jar");
                    Log.d("InitialData", "addJarToClassLoaderList: " + file.exists());
                    if (file.exists()) {
                        // The parent loader's toString lists its path, so a loader that already
                        // mentions the legacy jar is not given it a second time.
                        if (myClassLoader.getParent() != null && myClassLoader.getParent().toString() != null) {
                            boolean contains = myClassLoader.getParent().toString().contains("/system/framework/org.apache.http.legacy.boot.jar");
                            Log.d("InitialData", "ClassLoader = contains = " + contains);
                            if (!contains) {
                                ClassLoaderHolder.invokeMethod(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class, boolean.class},
                                        new Object[]{"/system/framework/org.apache.http.legacy.boot.jar", appDexPath, null, myClassLoader, false, true},
                                        "addJarToClassLoaderList", HackUtil);
                            }
                        }
                    }
                }
            }

            // The channel jar itself is added in both modes, with appLibPath as its native library
            // directory.
            if (isRawClassLoader) {
                ClassLoaderHolder.invokeMethod(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class, boolean.class},
                        new Object[]{dexPath, appDexPath, appLibPath, myClassLoader, false, true},
                        "addJarToClassLoaderList", HackUtil);
            } else {
                ClassLoaderHolder.invokeMethod(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class},
                        new Object[]{dexPath, appDexPath, appLibPath, myClassLoader, false},
                        "addJarToClassLoaderRaw", HackUtil);
            }
        }

    }

    /**
     * Reinstalls for the main user, uid 0.
     */
    private void reinstallApps(final ArrayList<String> delPkgs) {
        reinstallAppsForUid(delPkgs, 0);
    }

    /**
     * Bit n is set while a reinstall for uid n is running; for example, uid 2 sets 0b100. An int
     * holds separate bits only for uids 0 to 31.
     */
    private int uidMask = 0;

    /**
     * Returns at once only when a reinstall is running and this uid's bit is already set;
     * otherwise it marks the uid and starts a thread. The thread reinstalls each package for every
     * uid up to PlatformSdk.getMaxUid, retrying while the plugin is not loaded or some package
     * failed. It then broadcasts a refresh, sets the "newInstalled" pref and clears this uid's
     * bit.
     */
    private void reinstallAppsForUid(final ArrayList<String> delPkgs, final int uid) {
        Log.d("InitialData", "reinstallForNew loaded = " + ApkInfoHelper.isPluginLoaded() + ", uids = " + uid);
        if (reinstalling && ((uidMask >> uid) & 1) == 1) return;

        uidMask |= (1 << uid);
        reinstalling = true;
        new Thread() {
            @Override
            public void run() {
                // A null list skips the work and goes straight to setting "newInstalled".
                if (delPkgs != null) {
                    for (String pkg : delPkgs)
                        ApkInfoHelper.setPackageFlag(pkg, true);

                    int maxUid = PlatformSdk.getMaxUid(context);
                    boolean again = true;
                    // At most 5 rounds, with a 1500 ms sleep after each round that must be
                    // repeated, so in the worst case about 7.5 s is spent sleeping. A round
                    // repeats when the plugin is not loaded yet or any package failed for every
                    // uid. A repeated round reinstalls all packages, including those that
                    // succeeded before.
                    for (int index = 0; index < 5 && again; index++) {
                        if (ApkInfoHelper.isPluginLoaded()) {
                            again = false;

                            for (String pkg : delPkgs) {
                                boolean installSuccess = false;

                                // The uids run from 0 to maxUid inclusive; |= evaluates every
                                // call, so each uid is attempted, and success for any one uid
                                // counts for the package.
                                for (int id = 0; id < maxUid + 1; id++) {
                                    installSuccess |= PlatformSdk.getInstance().makeAppCacheNew(context, ApkInfoHelper.getInstance().getInstalledApkPathFor(context, pkg), false, id);
                                }

                                ApkInfoHelper.setPackageFlag(pkg, false);

                                if (!installSuccess) again = true;
                            }
                        } else {
                            again = true;
                        }

                        if (again) {
                            Log.d("InitialData", "reinstallForNew " + again);
                            try {
                                Thread.sleep(1500);
                            } catch (Exception e) {
                            }
                        }
                    }

                    for (String pkg : delPkgs)
                        ApkInfoHelper.setPackageFlag(pkg, false);

                    if (context != null) {
                        // The action is the own package name plus VersionManager.dlistAction, sent
                        // with type statusDownloading to the receivers of that action.
                        Intent dlistIntent = new Intent(context.getPackageName() + VersionManager.dlistAction);
                        dlistIntent.putExtra("type", VersionManager.statusDownloading);
                        context.sendBroadcast(dlistIntent);
                    }
                }

                // Runs even when delPkgs is null, marking the install pass as done in the
                // "platform" prefs.
                context.getSharedPreferences("platform",
                        Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS).edit().putBoolean("newInstalled", true).commit();

                reinstalling = false;
                // Clears only this uid's bit: a mask of 0b101 with uid 0 becomes 0b100.
                uidMask = ~(1 << uid) & uidMask;
            }
        }.start();
    }

    List<DownloadInfo> pendingItems = null;

    /**
     * Turns the glist entries of the local app_list.config into AppInfo items, but only for gtype
     * 1 or 3. A flag without bit 0x10 filters an entry out, unless its jar exists, dstatus is 1
     * and adt is present. Launchable gtype 2 or 4 entries are sent to vm.submitOrder instead of
     * being listed. A final pass drops downloaded entries with adt "0" or "3", both from the
     * result and from VersionManager's list.
     */
    private ArrayList<AppInfo> parseAppListConfig(String path) {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(this.context);
        // Returned empty when the file is missing, can't be decoded or opened, or holds only
        // whitespace.
        ArrayList<AppInfo> localAppList = new ArrayList();
        File file = new File(path);
        if (file.exists()) {
            String XMLString = "";
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);

                String str;
                while ((str = reader.readLine()) != null) {
                    XMLString = XMLString + str;
                }

                inputStreamReader.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return localAppList;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return localAppList;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (XMLString == null) {
                return localAppList;
            }

            ByteArrayInputStream contentInputStream;
            try {
                if (XMLString.trim().equals("")) {
                    return localAppList;
                }

                // If the text holds no "&amp;" at all, every "&" that starts no entity is escaped so
                // the pull parser accepts it. If any "&amp;" is present, the text is taken as already
                // escaped. For example, "a&b" becomes "a&amp;b".
                if (!XMLString.contains("&amp;")) {
                    XMLString = XMLString.replaceAll("&(?!(amp|lt|gt|quot|apos);)", "&amp;");
                }

                // getBytes uses the platform charset, which is UTF-8 on Android and so matches the
                // encoding given to setInput.
                contentInputStream = new ByteArrayInputStream(XMLString.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                return localAppList;
            }

            XmlPullParser xmlPullParser = Xml.newPullParser();
            this.context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
            // After the first asset icon fails to open, later entries in this parse skip the asset
            // lookup altogether.
            boolean iconFromAssets = true;
            try {
                xmlPullParser.setInput(contentInputStream, "UTF-8");

                int contentType = xmlPullParser.getEventType();
                // XmlPullParser event codes: 0 is START_DOCUMENT, 1 END_DOCUMENT and 2 START_TAG,
                // so only the start tag of each glist element is read.
                while (contentType != 1) {
                    if (contentType != 0 && contentType == 2 && xmlPullParser.getName().equalsIgnoreCase("glist")) {
                        String gid = xmlPullParser.getAttributeValue(null, "gid");
                        xmlPullParser.getAttributeValue(null, "gver");
                        String gname = xmlPullParser.getAttributeValue(null, "gname");
                        String glib = xmlPullParser.getAttributeValue(null, "glib");
                        String savepath = xmlPullParser.getAttributeValue(null, "savepath");
                        // Undoes the escaping above for the URL, so "a?x=1&amp;y=2" is stored as
                        // "a?x=1&y=2".
                        String gpath = xmlPullParser.getAttributeValue(null, "gpath").replaceAll("&amp;", "&");
                        if (TextUtils.isEmpty(gpath)) {
                            gpath = "";
                        }

                        String gtype = xmlPullParser.getAttributeValue(null, "gtype");
                        String patch = xmlPullParser.getAttributeValue(null, "patch"); // 是否为补丁包-1/0：是/不是
                        if (TextUtils.isEmpty(patch)) {
                            patch = "";
                        }

                        String gsize = xmlPullParser.getAttributeValue(null, "gsize");
                        String omd5 = xmlPullParser.getAttributeValue(null, "omd5");
                        if (TextUtils.isEmpty(omd5)) {
                            omd5 = "";
                        }

                        String dmd5 = xmlPullParser.getAttributeValue(null, "dmd5");
                        if (TextUtils.isEmpty(dmd5)) {
                            dmd5 = "";
                        }

                        String dstatus = xmlPullParser.getAttributeValue(null, "dstatus");
                        String flag = xmlPullParser.getAttributeValue(null, "flag");
                        String gtime = xmlPullParser.getAttributeValue(null, "gtime");
                        String gsid = xmlPullParser.getAttributeValue(null, "gsid");
                        String gfup = xmlPullParser.getAttributeValue(null, "gfup");
                        String adt = xmlPullParser.getAttributeValue(null, "adt");
                        String adp = xmlPullParser.getAttributeValue(null, "adp");
                        String getime = xmlPullParser.getAttributeValue(null, "getime");
                        String promsg = xmlPullParser.getAttributeValue(null, "promsg");
                        String proic = xmlPullParser.getAttributeValue(null, "proic");
                        String gcid = xmlPullParser.getAttributeValue(null, "gcid"); // 分类
                        String probabity = xmlPullParser.getAttributeValue(null, "probabity");
                        if (TextUtils.isEmpty(probabity)) {
                            probabity = "";
                        }

                        String tm = xmlPullParser.getAttributeValue(null, "tm");
                        if (TextUtils.isEmpty(tm)) {
                            tm = "";
                        }

                        String notifymsg = xmlPullParser.getAttributeValue(null, "notifymsg");
                        if (TextUtils.isEmpty(notifymsg)) {
                            notifymsg = "";
                        }

                        String notifytitle = xmlPullParser.getAttributeValue(null, "notifytitle");
                        if (TextUtils.isEmpty(notifytitle)) {
                            notifytitle = "";
                        }

                        String nmd5 = xmlPullParser.getAttributeValue(null, "nmd5");

                        // A gtype that is not numeric becomes "4", which only the gtype 2/4 launch
                        // check handles; a missing gtype stays null, and such an entry is never
                        // added.
                        if (gtype != null) {
                            try {
                                Integer.parseInt(gtype);
                            } catch (Exception e) {
                                gtype = String.valueOf(4);
                            }
                        }

                        // A missing or non-numeric gcid keeps category 3.
                        int cid = 3;
                        try {
                            cid = Integer.parseInt(gcid);
                        } catch (Exception e) {
                        }

                        // A missing or empty gfup means no forced update.
                        if (gfup != null) {
                            if (gfup.length() == 0) {
                                gfup = "0";
                            }
                        } else {
                            gfup = "0";
                        }

                        // Without gsid the game id is used; the AppInfo constructor later parses
                        // it with Long.parseLong.
                        if (gsid == null) {
                            gsid = gid;
                        }

                        if (gname != null) {
                            gname.replaceAll("&amp;", "&");
                        }

                        // The default 259 (0x103) has bit 0x10 clear, but it matters only when
                        // flag is present and unparseable. Traces: flag "16" keeps the entry, flag
                        // "3" filters it out, and no flag keeps it.
                        int iFlag = 259;
                        if (flag != null) {
                            try {
                                iFlag = Integer.parseInt(flag);
                            } catch (Exception e) {
                            }
                        }

                        boolean filteredByType;
                        if (flag != null && (iFlag & 0x10) != 16) {
                            filteredByType = true;
                        } else {
                            filteredByType = false;
                        }

                        String parentDir = path.substring(0, path.lastIndexOf("/"));
                        if (savepath == null || savepath.length() == 0) {
                            parentDir.substring(0, parentDir.lastIndexOf("/"));
                            ApkInfoHelper.getInstance();
                            // With no savepath the jar is expected at "<backup
                            // path>game_res/3rd/jar/<glib>.jar".
                            savepath = ApkInfoHelper.getBackupPath(this.context) + "game_res/3rd/jar/" + glib + ".jar";
                            if (savepath != null) {
                                new File(savepath).exists();
                            }
                        }

                        // A missing dstatus is taken as 3.
                        int iDS;
                        if (dstatus != null) {
                            iDS = Integer.parseInt(dstatus);
                        } else {
                            iDS = 3;
                        }

                        // A downloaded entry (dstatus 1) whose jar is on disk is kept whatever its
                        // flag when adt is present, and filtered out when adt is absent.
                        if (savepath != null && (new File(savepath)).exists() && iDS == 1) {
                            filteredByType = adt == null;
                        }

                        if (!filteredByType) {
                            String logo = xmlPullParser.getAttributeValue(null, "ppath");
                            if (logo != null) {
                                new File(logo).exists();
                            }

                            if (this.cacheEntries.containsKey(glib)) {
                                CachedGame game = this.cacheEntries.get(glib);
                                if (game.iconPath != null) {
                                    new File(game.iconPath).exists();
                                }
                            }

                            // An asset icon is tried only when the jar is not on disk. Its name is
                            // glib plus the extension of ppath, or ".png": glib "x" with ppath
                            // "/a/b.webp" gives "icon/x.webp".
                            Bitmap icon = null;
                            if (savepath == null || !new File(savepath).exists()) {
                                if (iconFromAssets) {
                                    String iconName = glib + ".png"; // 默认使用png格式
                                    if (logo != null && logo.lastIndexOf(".") >= 0) {
                                        iconName = glib + logo.substring(logo.lastIndexOf("."));
                                    }
                                    try {
                                        InputStream iconStream = this.context.getResources().getAssets().open("icon/" + iconName);
                                        icon = BitmapFactory.decodeStream(iconStream);
                                        iconStream.close();
                                    } catch (IOException e) {
                                        iconFromAssets = false;
                                    }
                                }
                            }

                            String iconNew = xmlPullParser.getAttributeValue(null, "ppath1");
                            if (iconNew != null) {
                                new File(iconNew).exists();
                            }

                            // gtype 2 or 4 entries are only reported through submitOrder when
                            // their package has a launch intent; they never become AppInfo items
                            // here.
                            if (gtype != null && (Integer.parseInt(gtype) == 2 || Integer.parseInt(gtype) == 4)) {
                                try {
                                    if (this.context.getPackageManager().getLaunchIntentForPackage(glib) != null) {
                                        try {
                                            vm.submitOrder(glib);
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            if (gtype != null && (Integer.parseInt(gtype) == 1 || Integer.parseInt(gtype) == 3)) {
                                // gtype 1 and 3 are the only types turned into list items by this
                                // parser.
                                AppInfo details = new AppInfo(this.context, glib,
                                        gname, icon, logo, savepath, flag, gtype, gid, Long.parseLong(gsid),
                                        adt, adp, getime, promsg, proic);
                                details.setCid(cid);
                                try {
                                    // A missing or non-numeric gtime gives play time 0.
                                    details.setPlayTime(Integer.parseInt(gtime));
                                } catch (Exception e) {
                                    details.setPlayTime(0);
                                }

                                details.setDownloadStatus(iDS);
                                details.setForceUpdate(Integer.parseInt(gfup) == 1);
                                details.setProbabity(probabity);
                                details.setTm(tm);
                                details.setNotifymsg(notifymsg);
                                details.setNotifytitle(notifytitle);
                                details.setDmd5(dmd5);
                                details.setNmd5(nmd5);
                                details.setOmd5(omd5);
                                details.setPatch(patch);
                                details.setUrl(gpath);
                                details.iconPath1 = iconNew;
                                if (Integer.parseInt(gtype) == 3 || Integer.parseInt(gtype) == 1) {
                                    details.setPath(vm.getJarPath(glib));
                                }

                                // For adt "0", a partial download's progress is estimated from the
                                // "<dir>/<glib>.jar.dload" file beside savepath, for dstatus 2, 4
                                // or 6. For example, a 512-byte .dload with gsize 2048 gives 512 /
                                // 2048 * 100 = 25. Without a usable gsize, a non-empty .dload
                                // gives 100 and an empty one 0. A ps of -1 leaves the progress
                                // unset.
                                if ("0".equals(adt)) {
                                    int ps = -1;
                                    if ((iDS == 2 || iDS == 4 || iDS == 6) && savepath != null) {
                                        File dloadFile = new File(savepath.substring(0, savepath.lastIndexOf("/") + 1) + glib + ".jar" + ".dload");
                                        if (dloadFile.exists()) {
                                            if (gsize != null && gsize.length() > 0 && Integer.parseInt(gsize) > 0) {
                                                ps = (int) ((float) dloadFile.length() / (float) Integer.parseInt(gsize) * 100.0F);
                                            } else if (dloadFile.length() > 0L) {
                                                ps = 100;
                                            } else {
                                                ps = 0;
                                            }
                                        } else {
                                            Log.d("InitialData", "parseAppListConfig savePath DS_ONGOING not exist gameLib = " + glib);
                                        }
                                    }

                                    // The size is stored only when gsize is given and not
                                    // negative.
                                    if (gsize != null && gsize.length() > 0 && Integer.parseInt(gsize) >= 0) {
                                        details.setAppSize(Integer.parseInt(gsize));
                                    }

                                    if (ps != -1) {
                                        details.setDownloadProgress(ps);
                                    }
                                }

                                if ("3".equals(adt) && !TextUtils.isEmpty(gpath)) {
                                    details.setUrl(gpath);
                                }

                                localAppList.add(details);
                            }
                        }
                    }
                    try {
                        contentType = xmlPullParser.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    contentInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Post-pass: an item with dstatus 1, gtype other than 5 and adt "0" or "3" is
                // removed both here and from VersionManager's list by game id and package. For
                // example, gtype "1", dstatus 1, adt "0" is removed. Items missing any of the four
                // fields are kept.
                if (localAppList.size() > 0) {
                    Iterator<AppInfo> iterator = localAppList.iterator();

                    while (iterator.hasNext()) {
                        AppInfo de = iterator.next();
                        String gameType = de.getGameType();
                        int iDS = de.getDownloadStatus();
                        String gameId = de.getGameId();
                        String pkg = de.getAppPackageName();
                        String adt = de.getAdt();
                        if (!TextUtils.isEmpty(gameType) && !TextUtils.isEmpty(gameId)
                                && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(adt)) {
                            int gameTypeValue = Integer.valueOf(gameType);
                            if (gameTypeValue != 5 && iDS == 1) {
                                if ("0".equals(adt) || "3".equals(adt)) {
                                    iterator.remove();
                                    vm.removeFromAppList(gameId, pkg);
                                }
                            }
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        return localAppList;
    }

    /**
     * Only "alipay.jar" (any letter case) is stored in assets under another name, "yap.cfg"; every
     * other name maps to itself.
     */
    private String mapAssetName(String s) {
        String assetName = s;
        Log.d("InitialData", "file:" + s + "   " + "alipay.jar");
        if ("alipay.jar".equalsIgnoreCase(s)) {
            assetName = "yap.cfg";
        }

        return assetName;
    }

    /**
     * Same loading path as the other channels, with identifier "share" and ShareExcute as the
     * class whose presence marks the jar as loaded.
     */
    private void loadShareJar() {
        this.loadDynamicJar("share", "com.galtenor.kxqp.share.exec.ShareExcute");
    }


    /**
     * Filled on the pool thread by parseAppDetails and read or pruned by the list parsers on
     * callers' threads, hence the synchronized wrapper. Keys are glib values; a later glist with
     * the same glib replaces the earlier one.
     */
    private Map<String, CachedGame> cacheEntries = Collections.synchronizedMap(new HashMap<String, CachedGame>());

    /**
     * Fills cacheEntries from "<base>game_res/3rd/config/cache_list.config", one CachedGame per
     * glist element. It returns at once while another parse runs or once the map holds anything,
     * so the file is read at most until the first non-empty result.
     */
    private void parseAppDetails() {
        if (parsing) return;

        VersionManager vm = VersionManager.getInstance();
        vm.setContext(this.context);
        String configPath = vm.getBasePath() + "game_res/3rd/config/cache_list.config";
        File file = new File(configPath);

        // An already-filled cache is not re-read, so later edits to cache_list.config reach this
        // map only after entries have been removed from it.
        if (this.cacheEntries.size() > 0) return;

        parsing = true;

        if (file.exists()) {
            String XMLString = readFile(file);
            this.context.getPackageManager();
            ByteArrayInputStream contentInputStream;
            try {
                if (XMLString == null || XMLString.trim().equals("")) {
                    parsing = false;
                    return;
                }
                contentInputStream = new ByteArrayInputStream(XMLString.getBytes());
            } catch (Exception e) {
                Log.d("InitialData", "parseAppDetails e" + e);
                e.printStackTrace();
                parsing = false;
                return;
            }

            XmlPullParser xmlPullParser = Xml.newPullParser();

            try {
                xmlPullParser.setInput(contentInputStream, "UTF-8");

                for (int contentType = xmlPullParser.getEventType();
                     contentType != 1;
                     contentType = xmlPullParser.next()) {
                    if (contentType != 0 && contentType == 2
                            && xmlPullParser.getName().equalsIgnoreCase("glist")) {
                        String gver = xmlPullParser.getAttributeValue(null, "gver");
                        String gvname = xmlPullParser.getAttributeValue(null, "gvname");
                        String gname = xmlPullParser.getAttributeValue(null, "gname");
                        String glib = xmlPullParser.getAttributeValue(null, "glib");
                        xmlPullParser.getAttributeValue(null, "savepath");
                        String ppath = xmlPullParser.getAttributeValue(null, "ppath");
                        String flag = xmlPullParser.getAttributeValue(null, "flag");

                        // flag is parsed only after gver parses: gver "x" with flag "5" gives
                        // version 0 and flag 0.
                        int iver = 0;
                        int iflag = 0;
                        try {
                            iver = Integer.parseInt(gver);
                            try {
                                iflag = Integer.parseInt(flag);
                            } catch (Exception e) {
                                iflag = 0;
                            }
                        } catch (Exception e) {
                            iver = 0;
                        }

                        CachedGame game = new CachedGame(glib, gname, iver, gvname, ppath, iflag);
                        cacheEntries.put(glib, game);
                    }
                }

                contentInputStream.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        parsing = false;
    }

    /**
     * Uses "<external>/.<package>/apk" when the external path has more than 20 MiB free, and
     * "/data/data/<package>/apk" otherwise. The shift binds tighter than the comparison, so free
     * bytes >> 20 is whole MiB: 25 MiB picks external storage and exactly 20 MiB picks internal.
     */
    private String buildApkDirPath() {
        String dir = DeviceIdUtils.getExternalPath();
        return ApkInfoHelper.getFreeSpace(dir) >> 20 > 20L ?
                (new StringBuffer(dir)).append(File.separator)
                        .append(".").append(context.getPackageName())
                        .append(File.separator).append("apk").toString() :
                (new StringBuffer("/data/data/"))
                        .append(context.getPackageName()).append(File.separator).append("apk").toString();
    }

    /**
     * Synchronized so that two threads calling at once still build only one instance.
     */
    public static synchronized InitialData getInstance(Context context) {
        if (instance == null) {
            instance = new InitialData(context);
        }

        return instance;
    }

    public AppInfo getAppItem(int type, int uid, String packageName) {
        return this.getAppItem(type, uid, packageName, false);
    }

    public AppInfo getAppItem(int type, int uid, String packageName, boolean vip) {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(this.context);
        // uid 0 reads "app_list.config" and uid 3 reads "app_list3.config"; a negative uid also
        // maps to "app_list.config".
        String appListFileName = (uid > 0 ? "app_list" + uid : "app_list") + ".config";
        final String listPath = vm.getResDirectory(vip) + "game_res/3rd/config/" + appListFileName;
        // An empty package name returns null at once, without querying the repository or reading
        // the file.
        ArrayList<AppInfo> appList = TextUtils.isEmpty(packageName) ? null : this.loadApps(listPath, type, uid, packageName, vip);
        // Only the first match is returned; the exclusive parse yields every entry whose glib
        // matches.
        return appList != null && !appList.isEmpty() ? appList.get(0) : null;
    }

    /** The entries of packageName in the main list (one at most). */
    public ArrayList<AppInfo> getAppsByPkg(int type, String packageName) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        AppInfo app = this.getAppItem(type, 0, packageName);
        if (app != null) apps.add(app);
        return apps;
    }

    /** The manifest meta-data prefix of a channel's version, as getCompVersion builds it: "bd" gives "Bd". */
    public static String getPackageKey(String channel) {
        return capitalize(channel);
    }

    /**
     * Main user (uid 0) with type -1, which parseDownloadedAppList filters by its own rules for
     * -1.
     */
    public ArrayList<AppInfo> getAllApps() {
        return this.getAppsOfType(-1);
    }

    public ArrayList<AppInfo> getAppsOfType(int type) {
        return this.getAppsForUid(type, 0);
    }

    /**
     * The standard list comes first. With the arm64 plugin the vip list is appended, and the
     * combined order is saved as the positions for uid; otherwise only the special arm config is
     * loaded.
     */
    public ArrayList<AppInfo> getAppsForUid(int type, int uid) {
        ArrayList<AppInfo> appList = new ArrayList();
        ArrayList<AppInfo> defAppList = this.getAppsFromConfig(type, uid, false);
        appList.addAll(defAppList);
        if (ArmAppManager.isArm64Plugin(this.context)) {
            ArrayList<AppInfo> arm64AppList = this.getAppsFromConfig(type, uid, true);
            appList.addAll(arm64AppList);
            savePositionsForUid(this.context, appList, uid);
        } else {
            ArmAppManager.loadSpecialArmConfig(this.context);
        }

        return appList;
    }

    /**
     * vip chooses the resource directory through getResDirectory, and uid chooses the file name,
     * as in getAppItem.
     */
    public ArrayList<AppInfo> getAppsFromConfig(int type, int uid, boolean vip) {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(this.context);
        String appListFileName = (uid > 0 ? "app_list" + uid : "app_list") + ".config";
        String listPath = vm.getResDirectory(vip) + "game_res/3rd/config/" + appListFileName;
        return this.loadAppsFromFile(listPath, type, uid, vip);
    }

    /**
     * The repository answer wins unless it is null; an empty list from it is returned as is,
     * without parsing the XML.
     */
    ArrayList<AppInfo> loadApps(String listPath, int type, int uid, String packageName, boolean vip) {
        ArrayList<AppInfo> apps = AppRepository.getInstance(this.context).queryApps(type, uid, packageName, vip);
        if (apps != null) return apps;
        else
            return this.parseDownloadedAppList(listPath, type, uid, packageName, vip, true);
    }

    /**
     * Reads one app list file and returns its entries in shortcut-priority order. A vip list
     * without the arm64 plugin has its file deleted and yields an empty list. Each glist, or only
     * the one whose glib equals packageName, goes through a chain of skip rules. A kept entry gets
     * a normalised dstatus and an icon from disk, assets, the installed app or a download request.
     * It also gets uid, arm64, the allowed-for-user result and a message count. Duplicates by game
     * id are then resolved.
     */
    public ArrayList<AppInfo> parseDownloadedAppList(String listPath, int type, int uid, String packageName, boolean vip, boolean init) {
        boolean isExclusiveLoad = !TextUtils.isEmpty(packageName);
        SharedPreferences sp = this.context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        ArrayList<AppInfo> appList = new ArrayList();
        ArrayList<AppInfo> localAppList = new ArrayList();
        ArrayList<String> varList = new ArrayList();
        File file = new File(listPath);
        // The vip list is only valid alongside the arm64 plugin, so without it the file is
        // removed.
        if (vip && !ArmAppManager.isArm64Plugin(this.context)) {
            file.delete();
            return localAppList;
        } else {
            firstLoad = true;

            ApkInfoHelper ge = ApkInfoHelper.getInstance();
            VersionManager vm = VersionManager.getInstance();
            ge.setContext(this.context);
            vm.setContext(this.context);

            if (file.exists()) {
                String XMLString = readFile(file);
                PackageManager pm = this.context.getPackageManager();
                if (XMLString == null) {
                    return appList;
                }

                ByteArrayInputStream contentInputStream;
                try {
                    if (XMLString.trim().equals("")) {
                        return appList;
                    }

                    // Same "&" escaping as parseAppListConfig, applied only when no "&amp;" is
                    // present yet.
                    if (!XMLString.contains("&amp;")) {
                        XMLString = XMLString.replaceAll("&(?!(amp|lt|gt|quot|apos);)", "&amp;");
                    }

                    contentInputStream = new ByteArrayInputStream(XMLString.getBytes());
                } catch (Exception e) {
                    Log.d("InitialData", "parseDownloadedAppListConfig e" + e);
                    e.printStackTrace();
                    return localAppList;
                }

                XmlPullParser xmlPullParser = Xml.newPullParser();
                try {
                    xmlPullParser.setInput(contentInputStream, "UTF-8");
                    boolean iconFromAssets = true;

                    for (int contentType = xmlPullParser.getEventType();
                         contentType != 1;
                         contentType = xmlPullParser.next()) {
                        if (contentType != 0 && contentType == 2
                                && xmlPullParser.getName().equalsIgnoreCase("glist")) {
                            String gid = xmlPullParser.getAttributeValue(null, "gid");
                            String gver = xmlPullParser.getAttributeValue(null, "gver");
                            String gname = xmlPullParser.getAttributeValue(null, "gname");
                            String glib = xmlPullParser.getAttributeValue(null, "glib");

                            // In exclusive mode other packages are skipped before their remaining
                            // attributes are read.
                            if (isExclusiveLoad && !packageName.equals(glib)) {
                                continue;
                            }

                            String savepath = xmlPullParser.getAttributeValue(null, "savepath");
                            String gpath = xmlPullParser.getAttributeValue(null, "gpath").replaceAll("&amp;", "&");
                            String gtype = xmlPullParser.getAttributeValue(null, "gtype");
                            String patch = xmlPullParser.getAttributeValue(null, "patch"); // 是否为补丁包-1/0：是/不是
                            xmlPullParser.getAttributeValue(null, "gsize");
                            String omd5 = xmlPullParser.getAttributeValue(null, "omd5");
                            String dmd5 = xmlPullParser.getAttributeValue(null, "dmd5");
                            String dstatus = xmlPullParser.getAttributeValue(null, "dstatus");
                            String flag = xmlPullParser.getAttributeValue(null, "flag");
                            String gtime = xmlPullParser.getAttributeValue(null, "gtime");
                            String gsid = xmlPullParser.getAttributeValue(null, "gsid");
                            String gfup = xmlPullParser.getAttributeValue(null, "gfup");
                            String adt = xmlPullParser.getAttributeValue(null, "adt");
                            String ffhpkg = xmlPullParser.getAttributeValue(null, "ffhpkg");
                            // Boolean.valueOf is true only for "true" in any letter case; a
                            // missing attribute gives false.
                            boolean importFromSdCard = Boolean.valueOf(xmlPullParser.getAttributeValue(null, "importFromSdCard"));
                            Log.d("InitialData", "parseDownloadedAppListConfig: savePath = " + savepath + ", importFromSdCard = " + importFromSdCard);

                            if (gfup != null) {
                                // The literal text "null" is treated like a missing gfup.
                                if (gfup.length() == 0 || "null".equals(gfup)) {
                                    gfup = "0";
                                }
                            } else {
                                gfup = "0";
                            }

                            if (gsid == null) {
                                gsid = gid;
                            }

                            if (gname != null) {
                                gname.replaceAll("&amp;", "&");
                            }

                            // The default savepath is a sibling "jar" directory of the config
                            // directory: ".../game_res/3rd/config/app_list.config" gives
                            // ".../game_res/3rd/jar/<glib>.jar".
                            String parentDir = listPath.substring(0, listPath.lastIndexOf("/"));
                            if (savepath == null || savepath.length() == 0) {
                                savepath = parentDir.substring(0, parentDir.lastIndexOf("/")) + "/jar/" + glib + ".jar";
                            }

                            // isExist为true时跳过该应用
                            boolean isExist = false;
                            // A missing jar normally skips the entry. A path containing "/ready/"
                            // is kept when the jar exists with that segment removed:
                            // ".../ready/x.jar" becomes ".../x.jar". For gtype 5 the path becomes
                            // the installed APK path. The entry is kept when that APK exists and a
                            // PluginInfo file exists (under a uid subdirectory when uid > 0), the
                            // app is allowed for the user, or vip is set. A gtype of exactly "5"
                            // also clears the skip at the check below.
                            if (savepath != null && !(new File(savepath)).exists()) {
                                isExist = true;
                                boolean isReady = savepath.contains("/ready/");
                                if (!isReady) {
                                    if (gtype == null || Integer.parseInt(gtype) != 5) {
                                        Log.d("InitialData", "parseDownloadedAppListConfig: " + savepath);
                                    } else {
                                        savepath = ApkInfoHelper.getInstance().getInstalledApkPath(glib);
                                        if (savepath != null && new File(savepath).exists()) {
                                            String pluginPath = "/data/data/" + context.getPackageName() + "/gameplugins/" + (uid > 0 ? uid + "/" : "") + glib + "/PluginInfo";
                                            if (new File(pluginPath).exists() || vm.isAppAllowedForUser(this.context, glib, uid) || vip) {
                                                boolean isActivity = this.context instanceof Activity;
                                                isExist = false;
                                            }
                                        }
                                        if (isExist && (dstatus == null || dstatus.equals(String.valueOf(8)) || TextUtils.equals(gtype, "5"))) {
                                            isExist = false;
                                        }
                                    }
                                } else {
                                    savepath = savepath.replace("/ready/", "/");
                                    if ((new File(savepath)).exists()) {
                                        isExist = false;
                                    }
                                }
                            } else if (gtype != null) {
                                if (Integer.parseInt(gtype) >= 0 && Integer.parseInt(gtype) != type) {
                                    if (type == -1 && Integer.parseInt(gtype) != 5) {
                                        isExist = true;
                                    } else if (type != 1) {
                                        isExist = false;
                                    } else {
                                        isExist = Integer.parseInt(gtype) != 1;
                                    }
                                }
                            }

                            // A non-negative type overrides the rules above: the entry is skipped
                            // when gtype differs from type or adt is "0". For example, type 1 with
                            // gtype "3" is skipped, and type 1 with gtype "1" and adt "0" is
                            // skipped.
                            if (gtype != null && type >= 0 && (Integer.parseInt(gtype) != type || "0".equals(adt))) {
                                isExist = true;
                            }

                            // Flag bit 0x80 rescues a skipped entry whose package has a launch
                            // intent on the device.
                            if (isExist && flag != null && (128 & Integer.parseInt(flag)) == 128) {
                                try {
                                    if (pm.getLaunchIntentForPackage(glib) != null) {
                                        isExist = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // For gtype 2 or 4 only launchability decides, overriding every
                            // earlier rule. Not launchable means submitOrder and skip; launchable
                            // keeps the entry; an exception also keeps it.
                            if (gtype != null && (Integer.parseInt(gtype) == 2 || Integer.parseInt(gtype) == 4)) {
                                try {
                                    if (pm.getLaunchIntentForPackage(glib) == null) {
                                        vm.submitOrder(glib);
                                        isExist = true;
                                    } else {
                                        isExist = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isExist = false;
                                }
                            }

                            if (isExist) {
                                continue;
                            }

                            // A dstatus other than 5, 1 or 8, including a missing one, is written
                            // back to the list file as 1 and treated as 1 from here on.
                            if (dstatus != null
                                    && (Integer.parseInt(dstatus) == 5
                                    || Integer.parseInt(dstatus) == 1
                                    || Integer.parseInt(dstatus) == 8)) {
                                ;
                            } else {
                                vm.updateAppListFile(gid, 1, savepath);
                                dstatus = "1";
                            }

                            if (gtype != null) {
                                Integer.parseInt(gtype);
                            }

                            String logo = xmlPullParser.getAttributeValue(null, "ppath");
                            String gcid = xmlPullParser.getAttributeValue(null, "gcid"); // 分类
                            if (gcid != null) {
                                Integer.parseInt(gcid);
                            }

                            String gnet = xmlPullParser.getAttributeValue(null, "gnet");
                            if (gnet != null) {
                                Integer.parseInt(gnet);
                            }

                            if (patch != null) {
                                patch.equals("1");
                            }

                            String iconPath;
                            String iconUrl;
                            // An http(s) logo means the icon lives locally at "<3rd
                            // dir>/icon/<glib>.png" and the URL is kept for a download. For
                            // example, ".../3rd/config/app_list.config" gives
                            // ".../3rd/icon/x.png".
                            if (logo != null && logo.toLowerCase().startsWith("http")) {
                                String configDir = listPath.substring(0, listPath.lastIndexOf("/"));
                                iconPath = configDir.substring(0, configDir.lastIndexOf("/") + 1) + "icon/" + glib + ".png";
                                iconUrl = logo;
                            } else {
                                iconPath = logo;
                                iconUrl = null;
                            }

                            Bitmap icon = null;
                            if (iconPath == null || !(new File(iconPath)).exists()) {
                                try {
                                    if (!TextUtils.isEmpty(iconPath)) {
                                        // An iconPath of "0" resets a custom icon. The cache entry
                                        // for glib is dropped, the path moves to the storage icon
                                        // file, and VersionManager is asked to record the new
                                        // ppath for this game, uid and vip.
                                        if ("0".equals(iconPath)) {
                                            if (this.cacheEntries.containsKey(glib)) {
                                                this.cacheEntries.remove(glib);
                                            }

                                            if (!TextUtils.isEmpty(glib)) {
                                                iconPath = VersionManager.getInstance().getStoragePath() + "game_res/3rd/icon/" + glib + ".png";
                                                try {
                                                    Map<String, String> param = new HashMap<>();
                                                    param.put("ppath", iconPath);
                                                    VersionManager.getInstance().requestWithParamsFlag(gid, glib, param, uid, vip);
                                                    Log.d("InitialData", "custom icon reset = " + iconPath);
                                                } catch (Exception e) {
                                                }
                                            }
                                        } else if (!iconPath.contains(File.separator)) {
                                            icon = ResourceUtil.loadBitmap(context, iconPath);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            if (icon == null) {
                                if (this.cacheEntries.containsKey(glib)) {
                                    CachedGame cached = this.cacheEntries.get(glib);
                                    if (cached.iconPath != null) {
                                        new File(cached.iconPath).exists();
                                    }
                                }
                            }

                            if (icon == null) {
                                // With the jar on disk but no stored icon
                                // "<storage>game_res/3rd/icon/<glib>.png", SmtServService is
                                // started with action "<package>.action_check_cache_icon". With no
                                // jar, the asset icon is tried as in parseAppListConfig.
                                if (savepath != null && (new File(savepath)).exists()) {
                                    String iconPath1 = vm.getStoragePath() + "game_res/3rd/icon/" + glib + ".png";
                                    Log.d("InitialData", "iconPath = " + iconPath);
                                    if (!(new File(iconPath1)).exists()) {
                                        Intent regIntent = new Intent(this.context, SmtServService.class);
                                        regIntent.setAction(this.context.getPackageName() + ".action_check_cache_icon");
                                        this.context.startService(regIntent);
                                    }
                                } else {
                                    if (iconFromAssets) {
                                        String iconName = glib + ".png"; // 默认使用png格式
                                        if (iconPath != null) {
                                            int point = iconPath.lastIndexOf(".");
                                            if (point >= 0) {
                                                iconName = glib + iconPath.substring(iconPath.lastIndexOf("."));
                                            }
                                        }
                                        try {
                                            InputStream is = this.context.getResources().getAssets().open("icon/" + iconName);
                                            icon = BitmapFactory.decodeStream(is);
                                            is.close();
                                        } catch (IOException e) {
                                            iconFromAssets = false;
                                        }
                                    }
                                }
                            }

                            // Still no icon but an http logo: the download service is started
                            // through action "<package>.action.downloadcomp", limited to the own
                            // package. Its extras describe the game, with autodl false and the
                            // icon URL.
                            if (icon == null && iconUrl != null) {
                                String action = this.context.getPackageName() + ".action.downloadcomp";
                                Intent regIntent = new Intent(action);
                                regIntent.putExtra("gameid", gid);
                                regIntent.putExtra("version", gver);
                                regIntent.putExtra("gamename", gname);
                                regIntent.putExtra("gamelib", glib);
                                regIntent.putExtra("urlpath", gpath);
                                regIntent.putExtra("gametype", Integer.parseInt(gtype));
                                regIntent.putExtra("savePath", savepath);
                                regIntent.putExtra("patch", Integer.parseInt(patch) == 1);
                                regIntent.putExtra("omd5", omd5);
                                regIntent.putExtra("dmd5", dmd5);
                                regIntent.putExtra("autodl", false);
                                regIntent.putExtra("iconurl", iconUrl);
                                regIntent.setPackage(this.context.getPackageName());
                                this.context.startService(regIntent);
                            }

                            // gtype 2 always takes the installed application's icon; 128 is
                            // PackageManager.GET_META_DATA.
                            if (Integer.parseInt(gtype) == 2) {
                                PackageManager pm1 = this.context.getPackageManager();
                                icon = ApkInfoHelper.drawableToBitmap(pm1.getApplicationInfo(glib, 128).loadIcon(pm1));
                            }

                            AppInfo details = new AppInfo(this.context, glib,
                                    gname, icon, iconPath, savepath, flag, gtype, gid, Long.parseLong(gsid));
                            try {
                                details.setPlayTime(Integer.parseInt(gtime));
                            } catch (Exception e) {
                                details.setPlayTime(0);
                            }
                            details.setDownloadStatus(Integer.parseInt(dstatus));
                            details.setForceUpdate(Integer.parseInt(gfup) == 1);
                            details.setBelongFfhPkg(ffhpkg);
                            details.setImportFromSdCard(importFromSdCard);

                            // Resolves two gtype 1 entries with the same glib by game id. A new id
                            // below 100000 replaces an earlier id above 10000; for example,
                            // earlier 50000 and new 2000 leaves 2000. A new id of at least 100000
                            // is dropped when an earlier id is below 10000; for example, earlier
                            // 500 and new 200000 keeps 500. A number-format error ends the check
                            // silently and keeps the new entry.
                            boolean isDuplicate = false;
                            Iterator<AppInfo> iterator = localAppList.iterator();
                            try {
                                while (iterator.hasNext()) {
                                    AppInfo de = iterator.next();
                                    if (glib.equals(de.getAppPackageName())
                                            && de.getGameType() != null
                                            && gtype != null
                                            && Integer.parseInt(gtype) == 1
                                            && Integer.parseInt(de.getGameType()) == 1) {
                                        if (Integer.parseInt(gid) < 100000
                                                && Integer.parseInt(de.getGameId()) > 10000) {
                                            iterator.remove();
                                        } else if (Integer.parseInt(gid) >= 100000
                                                && Integer.parseInt(de.getGameId()) < 10000) {
                                            isDuplicate = true;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            this.context.getSharedPreferences("platform",
                                    Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS).getBoolean("newInstalled", false);

                            if (isDuplicate) {
                                continue;
                            }

                            // Stored through setSafe from VersionManager.isAppAllowedForUser for
                            // this uid.
                            boolean isSafe = vm.isAppAllowedForUser(this.context, glib, uid);
                            details.setUid(uid);
                            details.setArm64(vip);
                            details.setSafe(isSafe);
                            String key = glib + "_" + uid;
                            // Rebuilt for each entry, so the count for key "<glib>_<uid>" reflects
                            // the current counts and baseCounts; a missing key gives 0.
                            msgCounts.clear();
                            msgCounts.putAll(baseCounts);
                            msgCounts.putAll(this.counts);
                            Integer msgCnt = msgCounts.get(key);
                            Log.d("InitialData", "parseDownloadedAppListConfig: key = " + key + ", msgCnt = " + msgCnt);
                            if (msgCnt != null) {
                                details.count = msgCnt;
                            } else {
                                details.count = 0;
                            }

                            localAppList.add(details);
                            Log.d("InitialData", "parseDownloadedAppListConfig: detail = " + details.toString());
                        }
                    }

                    contentInputStream.close();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    file.delete();
                    Log.d("InitialData", "invalid xml deleted");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The priority pref holds ";"-separated items of three ":"-parts. The first part is
            // matched with startsWith against game ids and the third marks the item new when it is
            // "1". For example, "1234:a:1;" puts the game with id "1234" first and marks it new.
            // Each entry is placed at most once; items without exactly three parts are ignored.
            String gamePriority = sp.getString("pref_key_shortcut_game_list_priority", null);
            if (localAppList.size() > 0) {
                String[] games = null;
                if (gamePriority != null && gamePriority.length() > 0) {
                    games = gamePriority.split(";");
                }

                boolean[] isExist = new boolean[localAppList.size()];
                if (games != null) {
                    for (int j = 0; j < games.length; ++j) {
                        String[] parts = games[j].split(":");
                        if (parts != null && parts.length == 3) {
                            String gl = parts[0];
                            boolean isNew = parts[2].equals("1");

                            for (int i = 0; i < localAppList.size() && gl != null; ++i) {
                                AppInfo de = localAppList.get(i);
                                if (!isExist[i] && de.getGameId() != null && gl.startsWith(de.getGameId())) {
                                    de.setNew(isNew);
                                    appList.add(de);
                                    isExist[i] = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Entries the priority string did not place are appended in parse order.
                if (localAppList.size() != appList.size()) {
                    for (int i = 0; i < localAppList.size(); ++i) {
                        AppInfo de = localAppList.get(i);
                        if (!isExist[i]) {
                            appList.add(de);
                        }
                    }
                }
            }

            // A priority string that places nothing while the list file exists is cleared.
            if (appList.size() == 0 && gamePriority != null && gamePriority.length() > 0
                    && file.exists()) { // delete invalid sharedpreferences here
                SharedPreferences.Editor spEdit = sp.edit();
                spEdit.putString("pref_key_shortcut_game_list_priority", "");
                spEdit.commit();
            }

            // A reinstall starts only for a non-empty varList and an Activity context; otherwise
            // "newInstalled" is set at once.
            if (varList.size() > 0 && (this.context instanceof Activity)) {
                this.reinstallApps(varList);
            } else {
                this.context.getSharedPreferences("platform",
                        Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS).edit().putBoolean("newInstalled", true).commit();
            }

            if (appList.size() > 0) {
                firstLoad = false;
            }

            return appList;
        }
    }

    /**
     * A null package name makes the parse return the whole list.
     */
    ArrayList<AppInfo> loadAppsFromFile(String path, int type, int uid, boolean vip) {
        return this.loadApps(path, type, uid, null, vip);
    }

    /**
     * 将位置from的应用移到位置to, 并写回应用列表.
     * @return 是否写入了新的应用列表
     */
    public boolean moveApp(int from, int to, int uid) {
        ArrayList<AppInfo> apps = null;
        ArrayList<AppInfo> games = null;
        ArrayList<AppInfo> rdApps = null;

        // For uid 0 the local app list and the type-1 games are also gathered. They are appended
        // after the reordered list before writing, so the file holds the reordered entries
        // followed by those two lists.
        if (uid == 0) {
            apps = getAllApps();
            rdApps = getAppList();
            games = getAppsOfType(1);
        } else {
            apps = getAppsForUid(-1, uid);
        }

        // Moves by inserting a copy and then removing the old slot. For example, [A,B,C,D] from 1
        // to 3 inserts at 4, giving [A,B,C,D,B], then removes index 1, giving [A,C,D,B]. From 3 to
        // 1 it inserts at 1, giving [A,D,B,C,D], shifts from to 4 and removes it, giving
        // [A,D,B,C]. An index outside the list throws IndexOutOfBoundsException.
        if (apps != null && apps.size() > 0) {
            AppInfo temp = apps.get(from);
            if (from < to) {
                apps.add(to + 1, temp);
            } else {
                apps.add(to, temp);
                from++;
            }

            apps.remove(from);

            // Positions are saved from the reordered part only, before the other lists are
            // appended.
            if (uid == 0) {
                savePositions(this.context, apps);
            }

            if (rdApps != null && rdApps.size() > 0) {
                apps.addAll(rdApps);
            }

            if (games != null && games.size() > 0) {
                apps.addAll(games);
            }

            // The file is written only when the conversion yields entries, and only then does the
            // method return true.
            List<DownloadInfo> dis = DownloadBeanConverter.toDownloadInfoList(apps);
            if (dis != null && dis.size() > 0) {
                VersionManager.getInstance().writeAppList(dis, uid);
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the manifest meta-data int "<Capitalized>Version": "bd" reads "BdVersion". 128 is
     * PackageManager.GET_META_DATA. Bundle.getInt returns 0 for a missing key, and any exception
     * also gives 0.
     */
    public int getCompVersion(String identifing) {
        String capty = capitalize(identifing);
        int version;
        try {
            version = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), 128).metaData
                    .getInt(capty + "Version");
        } catch (Exception e) {
            Log.d("InitialData", "getCompVersion e:" + e);
            version = 0;
        }

        return version;
    }

    /**
     * Parses "<base>game_res/3rd/config/app_list.config" through parseAppListConfig, not the
     * repository path used by loadApps.
     */
    public ArrayList<AppInfo> getAppList() {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(this.context);
        String localList = vm.getBasePath() + "game_res/3rd/config/app_list.config";
        return this.parseAppListConfig(localList);
    }

    /**
     * Each call starts its own thread, so two calls can load the share jar at the same time.
     */
    public void loadShareJarAsync() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                InitialData.this.loadShareJar();
            }
        };
        thread.start();
    }

    public void loadAlJar() {
        loadDynamicJar("al", "com.galtenor.kxqp.ads.alimama.AliFactory");
    }

    public void loadBaiduJar() {
        loadDynamicJar("bd", "com.galtenor.kxqp.ads.baidu.BdFactory");
    }

    /**
     * Loads without a decoder. For "gdtnew" it then checks that the factory class resolves and
     * enables the com.qq.e.comm.DownloadService component. State 1 is
     * COMPONENT_ENABLED_STATE_ENABLED and flag 1 is DONT_KILL_APP.
     */
    public void loadDynamicJar(String identifing, String bridgeClassName) {
        this.loadDynamicJar(identifing, bridgeClassName, null);
        if ("gdtnew".equals(identifing)) {
            Class gdtnewFactory = ClassLoaderHolder.loadClass("com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
            if (gdtnewFactory != null) {
                Log.d("InitialData", "gdtnew loadDynamicJar success");
            }

            try {
                if (this.context != null) {
                    ComponentName cn = new ComponentName(this.context, "com.qq.e.comm.DownloadService");
                    this.context.getPackageManager().setComponentEnabledSetting(cn, 1, 1);
                    Log.d("InitialData", "loadDynamicJar: set enable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If bridgeClassName already loads, only the assets are checked. Otherwise the jar is chosen
     * and prepared: the version fields are compared, the asset is copied into ".platformcache"
     * when needed, optionally decoded, made readable with chmod 755, and its version recorded.
     * Then the jar is added to the class loader (except for "plugin" and "illegal") and its assets
     * registered. On API 27 or higher with release "P", identifier "xf" is skipped entirely.
     */
    public void loadDynamicJar(String identifing, String bridgeClassName, Confuseable conf) {
        if (Build.VERSION.SDK_INT >= 27
                && "P".equalsIgnoreCase(Build.VERSION.RELEASE)
                && "xf".equalsIgnoreCase(identifing)) {
            return;
        }
        if (ClassLoaderHolder.loadClass(bridgeClassName) != null) {
            Log.v("InitialData", identifing + " jar is loaded");
            // isLocal true: the classes are present, so the probe asset is looked for in the app's
            // own assets first.
            this.checkAndLoadAssets(this.context, identifing, null, true);
        } else {
            File apkDir = new File(buildApkDirPath());
            if (!apkDir.exists() || !apkDir.isDirectory()) {
                apkDir.mkdirs();
            }

            SharedPreferences sp = this.context.getSharedPreferences("platform",
                    Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
            String cacheDir = "/data/data/" + this.context.getPackageName() + File.separatorChar + ".platformcache";
            String tmpDir = "/data/data/" + this.context.getPackageName() + File.separatorChar + ".platformcache" + File.separatorChar + "tmp" + File.separatorChar + identifing;

            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            ApkInfoHelper ge = ApkInfoHelper.getInstance();
            ge.setContext(this.context);
            // ApkInfoHelper's current version, compared below with the chosen jar version to
            // decide between the cache and the tmp directory.
            int currentYapVersion = Integer.parseInt(ge.getCurrentVersion(identifing));
            String fileName = identifing + ".jar";
            String jarFileName = cacheDir + File.separatorChar + fileName;

            File file = new File(jarFileName);
            boolean exits = file.exists();
            int platformVersion = Integer.parseInt(sp.getString(identifing + "_version", "-1"));
            int yapVersion = this.getCompVersion(identifing);
            // The larger of the stored "<id>_version" pref and the manifest version.
            int jarVersion = platformVersion >= yapVersion ? platformVersion : yapVersion;

            // True when assets hold the jar under its mapped name; the stream is opened only to
            // test that and is closed at once.
            boolean needCopy;
            try {
                InputStream is = this.context.getAssets().open(mapAssetName(fileName));
                is.close();
                needCopy = true;
            } catch (IOException e) {
                Log.e("InitialData", identifing + ".jar not exist");
                needCopy = false;
            }
            // Since jarVersion is the larger of the two, it can't be below yapVersion. So the
            // cached jar is deleted exactly when the pref does not exceed the manifest version, or
            // when there is no asset to copy. For example, pref 7, manifest 5 and an asset present
            // keeps the jar; pref 5 and manifest 5 deletes it so it is copied again.
            if (file.exists()) {
                if (jarVersion < yapVersion || !needCopy || jarVersion == yapVersion) {
                    file.delete();
                    exits = file.exists();
                    Log.e("delete", "版本号改变，删除已存在文件");
                }

                // Without an asset, a pref not above the manifest version is raised to it, so the
                // stored version tracks the manifest.
                if (!needCopy && jarVersion <= yapVersion) {
                    sp.edit().putString(identifing + "_version", String.valueOf(yapVersion)).commit();
                    jarVersion = yapVersion;
                }
            }

            // Copies only when no cached jar is left, the manifest version is positive and the
            // asset exists. It uses a 1024-byte buffer, and the decoder, when given, rewrites the
            // file in place. After the copy the file gets chmod 755 and the manifest version is
            // stored as the "<id>_version" pref.
            if (!file.exists() && yapVersion > 0 && needCopy) {
                InputStream assetsJarIs = null;
                FileOutputStream fos = null;
                try {
                    assetsJarIs = this.context.getAssets().open(mapAssetName(fileName));
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = assetsJarIs.read(buffer);
                    while (len > 0) {
                        fos.write(buffer, 0, len);
                        len = assetsJarIs.read(buffer);
                    }

                    fos.flush();
                    assetsJarIs.close();
                    fos.close();
                    if (conf != null) {
                        conf.decode(file.getPath(), file.getPath());
                    }
                    exits = file.exists();

                    String command = "chmod 755 " + file;
                    Runtime runtime = Runtime.getRuntime();
                    runtime.exec(command);
                    sp.edit().putString(identifing + "_version", String.valueOf(yapVersion)).commit();
                    // For "plugin", the "current_plugin_path" pref in feature_all is set to this
                    // jar when it is unset or the manifest version is newer than the current one.
                    // A version file is also saved when no current version is above 0.
                    if (identifing != null && identifing.equals("plugin")) {
                        SharedPreferences feature = this.context.getSharedPreferences("feature_all",
                                Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                        String current_plugin_path = feature.getString("current_plugin_path", "");
                        if (current_plugin_path.length() == 0 || yapVersion > currentYapVersion) {
                            feature.edit().putString("current_plugin_path", jarFileName).commit();

                            if (currentYapVersion <= 0) {
                                String versionName = String.valueOf(yapVersion);
                                ApkInfoHelper.saveVersionToFileByKey(this.context, versionName, "plugin");
                            }
                        }
                    } else if (identifing != null && identifing.equals("illegal")) {
                        // For "illegal", the identifier is added to the pluginList set.
                        // "current_plugin_path_illegal" is then updated under the same version
                        // rule as "plugin".
                        SharedPreferences feature = this.context.getSharedPreferences("feature_all",
                                Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
                        Set<String> pluginList = feature.getStringSet("pluginList", new HashSet<>());
                        if (!pluginList.contains(identifing)) {
                            pluginList.add(identifing);
                            feature.edit().putStringSet("pluginList", pluginList).commit();
                        }

                        String key = "current_plugin_path_" + identifing;
                        String current_identifing_path = feature.getString(key, "");

                        if (current_identifing_path.length() == 0 || yapVersion > currentYapVersion) {
                            feature.edit().putString(key, jarFileName).commit();
                            if (currentYapVersion <= 0) {
                                String versionName = String.valueOf(yapVersion);
                                ApkInfoHelper.saveVersionToFileByKey(this.context, versionName, identifing);
                            }
                        }
                    }

                    jarVersion = yapVersion;
                } catch (IOException e) {
                    Log.v("InitialData", "IOException: " + identifing + " don't exit in assets");
                    CloseUtil.closeQuietly(assetsJarIs);
                    CloseUtil.closeQuietly(fos);
                }
            }

            if (jarVersion < yapVersion) {
                jarVersion = yapVersion;
            }

            Log.v("InitialData", identifing + "Version:" + yapVersion + "    " + identifing + "_version:"
                    + jarVersion + "    " + "current_" + identifing + "_version:" + currentYapVersion);
            String jarPath = jarFileName;
            File libJarFile = file;
            // When GameUtil reports a newer version than jarVersion, or no cached jar is present,
            // the jar is taken from "<cache>/tmp/<identifing>/" instead. For identifing
            // "bd" that is ".platformcache/tmp/bd/bd.jar".
            if (jarVersion < currentYapVersion || !exits) {
                jarPath = tmpDir + File.separatorChar + mapAssetName(fileName);
                libJarFile = new File(jarPath);
                if (conf != null) {
                    jarPath = tmpDir + File.separatorChar + fileName;
                    conf.decode(libJarFile.getPath(), jarPath);
                    File libDir = new File(jarPath);
                    String command = "chmod 755 " + libDir;
                    Runtime runtime = Runtime.getRuntime();

                    try {
                        runtime.exec(command);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // When the tmp source is missing too, the manifest version is recorded as the
                // version for this identifier.
                if (!libJarFile.exists()) {
                    Log.d("InitialData", "current not exits identifing = " + identifing + ", current_jar_version = " + currentYapVersion);
                    String versionString = String.valueOf(yapVersion);
                    ApkInfoHelper.saveVersionToFileByKey(this.context, versionString, identifing);
                }
            }

            Log.d("InitialData", "identifing = " + identifing + ", jarPath = " + jarPath);
            // For "baidumap" the jar is added to the asset paths straight away, and the int that
            // addAssetPath returns is logged.
            if (TextUtils.equals(identifing, "baidumap")) {
                try {
                    Method method = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                    Object cookie = method.invoke(this.context.getResources().getAssets(), jarPath);
                    int isInstall = ((Integer) cookie).intValue();
                    Log.d("InitialData", "cookie = " + isInstall);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("InitialData", "exception = " + e.getMessage());
                }
            }

            Log.d("InitialData", "loadDynamicJar: identifing = " + identifing);
            // "plugin" and "illegal" jars are only placed and recorded, never added to the class
            // loader here.
            if (identifing == null || !identifing.equals("plugin") && !identifing.equals("illegal")) {
                addJarToClassLoader(identifing, jarPath, libJarFile);
            }

            // isLocal false: the jar just prepared is probed for the channel's asset and
            // registered when the asset is present.
            this.checkAndLoadAssets(this.context, identifing, jarPath, false);
        }
    }
}
