/*
 * Keeps copies of the APK files behind apps that need a 64-bit ARM build, checks whether installed
 * APKs are arm64-only, and downloads missing or outdated copies behind user dialogs. Each APK may
 * be kept in two places: a "<pkg>.jar" file on shared storage, and one of two slot folders under
 * this app's data directory. prepareArmAppWithCheck is the main entry point. It reuses an existing
 * copy, copies the shared file into data, or opens the install dialog. The dialog's download
 * reports back through showProgressForDownload, which copies the file into place and fires the
 * DownloadCallback stored on the singleton. Static fields carry one-shot hand-offs and caches
 * (status, pendingVersion, the parsed ArmBean list, useDataPath); the singleton holds the dialogs,
 * the per-URL trackers and the 12 s and 15 s stall watchdogs posted on the main-thread Handler.
 * Versions and paths are recorded in the "inner_app" preferences, and plugin update prompts are
 * driven by "pl_version_config".
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.UrlUtils;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.DownProgress;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mibelor.maid.core.AliWebViewActivity;

/**
 * State lives either in static fields or in the lazily created singleton, and both share the same
 * Handler and preference keys, so dialogs, callbacks and progress only line up when every caller
 * goes through getInstance().
 */
public class ArmAppManager {
    private static final String TAG = "Arm64Utils";

    /**
     * Holds "pkg_uid" strings; for example, pkg "a.b" with uid 3 needs the entry "a.b_3", because
     * isInstalledVersion does a plain string match.
     */
    public static ArrayList<String> installedKeys = new ArrayList<>();
    private Dialog installDialog;
    private static boolean configLoaded = false;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread. Background
     * copies report their results through it, and the stall watchdogs are scheduled and cancelled
     * on it.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ArmAppManager instance;
    private Dialog downloadDialog;
    private TextView downTextView;
    private DownProgress downProgress;
    private DownloadCallback callback;
    /**
     * Preferred window host for the download and retry dialogs when set. It is held in a static
     * field until clearActivity is called, so it outlives the caller's own reference.
     */
    private static Activity staticActivity;
    private Dialog noticeDialog;
    /**
     * One download tracker per download URL. It is reused when the same URL is downloaded again,
     * so a restart keeps the tracker's earlier settings.
     */
    private Map<String, AdTracker> armDownloads = new HashMap<>();

    private ArmBean currentArmBean;
    /**
     * Starts true and is set to false before a download whenever shared storage is available. No
     * line here sets it back to true, so later downloads in the same process keep false.
     */
    private static boolean useDataPath = true;//是否使用data目录下载

    private Dialog badNetworkDialog;

    /**
     * Last positive progress seen by showProgressForDownload. startTimeout resets it to 0, and its
     * 15 s watchdog treats a value still at 0 as no progress at all.
     */
    private int currentProcess;

    /**
     * The single pending watchdog. Every new watchdog first removes the old one from the Handler,
     * so no more than one stall check is queued at a time.
     */
    private Runnable timeoutRunnable;

    /**
     * Progress recorded when the latest 12 s watchdog was posted. The watchdog compares it with
     * its own captured value to detect that no newer progress arrived.
     */
    private int lastProgress;

    /**
     * Time at which armBeanList was parsed; getArmBeanList reuses the list for less than one
     * second after this.
     */
    private static long armBeanListTime;
    private static List<ArmBean> armBeanList;
    private static boolean downloadFailed;
    /**
     * Read once from "sundry_config" by loadSpecialArmConfig. The value 1 makes isArmAppReady use
     * hasArm64Apk unless a recheck is requested.
     */
    private static int specialArm64Flag;
    private TextView bottomHintView;//通告栏

    private Dialog confirmDialog;
    /**
     * Version handed to the next showArmInstallDialog, which reads it and resets it to -1. It
     * forms part of the per-version don't-remind key.
     */
    private static int pendingVersion;
    /**
     * Loaded by checkNeedUpdate and read by showUpdateDialog, so checkNeedUpdate must run first
     * for the dialog to reflect the stored flag.
     */
    private static boolean compulsoryUpdate;
    /**
     * Expected MD5 of the local plugin APK. It is loaded from preferences on first use and then
     * kept for the life of the singleton.
     */
    private String fileMd5;
    /**
     * One-shot value handed to the next install dialog for event reporting. showArmInstallDialog
     * copies it into a local and resets it to 0.
     */
    private static int status;

    private ArmAppManager() {

    }

    /**
     * Created on the first call. The instance keeps the dialogs, trackers and callback, so every
     * path must use this same object for the results to reach the caller.
     */
    public static ArmAppManager getInstance() {
        if (instance == null) {
            instance = new ArmAppManager();
        }
        return instance;
    }

    /**
     * Stores the activity that the download and retry dialogs prefer as their host; see
     * staticActivity.
     */
    public static void setActivity(Activity act) {
        staticActivity = act;
    }

    public static void clearActivity() {
        staticActivity = null;
    }

    /**
     * True only for an exact "pkg_uid" entry in installedKeys.
     */
    public static boolean isInstalledVersion(String pkg, int uid) {
        return installedKeys.contains(pkg + "_" + uid);
    }

    /**
     * Reads the flag only on the first call. configLoaded is static and stays true, so later
     * preference changes are not seen until the process restarts.
     */
    public static void loadSpecialArmConfig(Context context) {
        if (!configLoaded) {
            specialArm64Flag = PrefsUtil.getSpInt(context, "sundry_config", "special_arm64", 0);
            configLoaded = true;
        }
    }

    /**
     * True when this app is itself the ".b64" package. Otherwise it is true only if a package
     * named "own package + .b64" is installed. getApplicationInfo throws for a missing package,
     * and the empty catch turns that into false.
     */
    public static boolean isArm64Plugin(Context context) {
        if (context.getPackageName().endsWith(".b64")) {
            Log.d(TAG, "64位插件检测自身,排查这个是在哪调用的");
            return true;
        }
        boolean installed = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName() +
                    ".b64", 0);
            if (info != null) {
                installed = true;
            }
        } catch (Exception e) {

        }

        return installed;
    }

    /**
     * Same as prepareArmAppWithCheck without import login, so status is left as it is and the
     * dialog shows neither the left button nor the checkbox.
     */
    public static void prepareArmApp(Context context, ArmBean armBean, AppInfo appInfo, InstallCallback install) {
        prepareArmAppWithCheck(context, armBean, false, appInfo, install);
    }

    /**
     * Ensures a usable APK copy exists in the data slot, and always answers through install on the
     * main thread. It tries three things in order, each ending the method when it settles the
     * case: fill the data copy from shared storage, accept an existing data copy, or hand over to
     * the install dialog through the singleton callback. It is synchronized on the class, as are
     * the static copy helpers it starts.
     */
    public static synchronized void prepareArmAppWithCheck(final Context context, final ArmBean armBean,
                                                           boolean importLogin, AppInfo appInfo, final InstallCallback install) {
        // The recorded data path for the package, or slot -1 when nothing is recorded; see
        // getInnerApkPath.
        final String innerApkPath = ArmAppManager.getInnerApkPath(context, armBean.getPkg());
        String jarPath = ArmAppManager.getJarPath(context, armBean.getPkg());
        final File innerFile = new File(innerApkPath);
        final File jarFile = new File(jarPath);
        // Path of the package's APK as installed on the device. It is used below as a last source
        // for the app's current version.
        String legacyPath = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, armBean.getPkg());

        // The branch below only fills a missing data copy from a valid shared copy. A stale shared
        // copy is deleted here, and control then falls through to the data check and on to the
        // dialog.
        Log.d(TAG, "onClick: exit = " + innerFile.exists() + ", " + jarFile.exists());
        //sd卡可用并且sd卡中有文件而data目录下没有
        if (GlobalConfig.isExternalStorageAvailable(context) && jarFile.exists() && !innerFile.exists()) {
            if (appInfo != null) {
                String filePath = appInfo.getPath();
                boolean isSafe = appInfo.getSafe();
                boolean fromSdCard = appInfo.isImportFromSdCard();
                Log.d(TAG, "checkNeedDownloadApk: path = " + filePath + ", " + isSafe + ", " + fromSdCard + ", " + appInfo.getUid());
                if (!fromSdCard) {//不是扫描而来的
                    boolean checkApkVersion = false;
                    // The version check runs only for apps whose source path lies outside this
                    // app's packages folder (non-safe apps). For safe apps it runs when the path
                    // lies outside the other host's packages folder and that host is installed
                    // above version 500. Slot folders are the parent path plus "-1" or "-2", so
                    // the startsWith test matches both slots.
                    if (!isSafe && filePath != null &&
                            !filePath.startsWith(ArmAppManager.getInnerApkParentPath(context, appInfo.getAppPackageName()))) {
                        checkApkVersion = true;
                    } else if (isSafe && ApkInfoHelper.getInstalledVersionCode(context, appInfo.getBelongFfhPkg()) > 500 &&
                            !filePath.startsWith(ArmAppManager.getFfhInnerApkParentPath(context, appInfo.getAppPackageName(), appInfo.getBelongFfhPkg()))) {
                        checkApkVersion = true;
                    }
                    if (checkApkVersion) {
                        int version = 0;
                        // The running version is looked up only for non-safe apps while the plugin
                        // is loaded; otherwise version stays 0 and nothing is deleted. Sources, in
                        // order: the plugin's package record for this uid, the stored multi-app
                        // version, then the APK at the app's own path (when the app is the ARM
                        // package itself) or at the device install path.
                        if (ApkInfoHelper.isPluginLoaded() && !isSafe) {
                            PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(appInfo.getUid(), armBean.getPkg(), 0);
                            Log.d(TAG, "checkNeedDownloadApk: packageInfo = " + packageInfo);
                            if (packageInfo != null && packageInfo.applicationInfo != null) {
                                version = ApkInfoHelper.getApkVersionCode(context, packageInfo.applicationInfo.sourceDir);
                            } else {
                                version = getMultiAppVersion(context, armBean.getPkg(), appInfo.getUid());
                                if (version <= 0) {
                                    String checkPath = legacyPath;
                                    if (TextUtils.equals(appInfo.getAppPackageName(), armBean.getPkg())) {
                                        checkPath = filePath;
                                    }
                                    version = ApkInfoHelper.getApkVersionCode(context, checkPath);
                                }
                            }
                        }
                        int jarVersion = ApkInfoHelper.getApkVersionCode(context, jarPath);
                        Log.d(TAG, "checkNeedDownloadApk: version = " + version + ", " + jarVersion);
                        // Deletes the shared copy only when it is older than the known running
                        // version. For example, running 8000 with a jar at 7900 deletes the jar,
                        // while a version of 0 or below keeps it.
                        if (version > 0 && jarVersion < version) {
                            jarFile.delete();
                            Log.d(TAG, "checkNeedDownloadApk: deleteFile");
                        }
                    }
                }
            }
            // Deletes a jar that cannot be opened as a zip, so that a damaged copy is never copied
            // into data.
            if (jarFile.exists()) {
                checkApkComplete(jarFile);
            }
            // The copy runs on the IO pool. copyApkFromSd2Data writes through a .tmp file and a
            // rename, so innerFile existing afterwards means the copy completed. The result is
            // posted to the main thread and the method returns without opening a dialog.
            if (jarFile.exists() && !innerFile.exists()) {
                ThreadPoolUtil.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        copyApkFromSd2Data(context, innerFile.getAbsolutePath(), jarFile.getAbsolutePath(), armBean.getPkg());
                        Log.d(TAG, "checkNeedDownloadApk: exists = " + innerFile.exists());
                        if (innerFile.exists()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (install != null) {
                                        install.onSuccess();
                                    }
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (install != null) {
                                        install.onFailed("copy failed");
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }
        }
        // Same version check as above, this time against the existing data copy.
        if (innerFile.exists()) {
            if (appInfo != null) {
                String filePath = appInfo.getPath();
                boolean isSafe = appInfo.getSafe();
                boolean fromSdCard = appInfo.isImportFromSdCard();
                Log.d(TAG, "checkNeedDownloadApk: " + filePath + ", " + isSafe + ", " + fromSdCard + ", " + appInfo.getUid());
                if (!fromSdCard) {//不是扫描而来的
                    boolean checkApkVersion = false;
                    if (!isSafe && filePath != null &&
                            !filePath.startsWith(ArmAppManager.getInnerApkParentPath(context, appInfo.getAppPackageName()))) {
                        checkApkVersion = true;
                    } else if (isSafe && ApkInfoHelper.getInstalledVersionCode(context, appInfo.getBelongFfhPkg()) > 500 &&
                            !filePath.startsWith(ArmAppManager.getFfhInnerApkParentPath(context, appInfo.getAppPackageName(), appInfo.getBelongFfhPkg()))) {
                        checkApkVersion = true;
                    }
                    Log.d(TAG, "checkNeedDownloadApk: checkInnerApkVersion = " + checkApkVersion);
                    if (checkApkVersion) {
                        int version = 0;
                        if (ApkInfoHelper.isPluginLoaded() && !isSafe) {
                            PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(appInfo.getUid(), armBean.getPkg(), 0);
                            Log.d(TAG, "checkNeedDownloadApk: packageInfo = " + packageInfo);
                            if (packageInfo != null && packageInfo.applicationInfo != null) {
                                version = ApkInfoHelper.getApkVersionCode(context, packageInfo.applicationInfo.sourceDir);
                            } else {
                                version = getMultiAppVersion(context, armBean.getPkg(), appInfo.getUid());
                                if (version <= 0) {
                                    String checkPath = legacyPath;
                                    if (TextUtils.equals(appInfo.getAppPackageName(), armBean.getPkg())) {
                                        checkPath = filePath;
                                    }
                                    version = ApkInfoHelper.getApkVersionCode(context, checkPath);
                                }
                            }
                        }
                        int innerVersion = ApkInfoHelper.getApkVersionCode(context, innerApkPath);
                        Log.d(TAG, "checkNeedDownloadApk: version = " + version + ", " + innerVersion);
                        // A stale data copy is deleted only when its slot folder holds at most one
                        // entry; the jar is always removed. A slot with more entries keeps its
                        // APK, so innerFile may still exist and be reported as success below.
                        if (version > 0 && innerVersion < version) {
                            int size = innerFile.getParentFile().listFiles().length;
                            Log.d(TAG, "checkNeedDownloadApk: parent child file size = " + size);
                            if (size <= 1) {
                                innerFile.delete();
                            }
                            if (jarFile.exists()) {
                                jarFile.delete();
                            }
                            Log.d(TAG, "checkNeedDownloadApk: deleteFile");
                        }
                    }
                }
            }
            // Integrity check after the version step. A damaged copy is deleted, and the method
            // then falls through to the download dialog.
            if (innerFile.exists()) {
                checkApkComplete(innerFile);
            }
            if (innerFile.exists()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (install != null) {
                            install.onSuccess();
                        }
                    }
                });
                return;
            }
        }

        // One-element array so that the anonymous callback can update it; onSuccess re-reads the
        // file's existence from disk.
        final boolean[] fileHasExits = new boolean[]{innerFile.exists()};

        // Replaces any earlier callback on the singleton, so only the latest prepare call hears
        // the download result. onSuccess reports install success only when the data copy now
        // exists; otherwise it sends nothing.
        getInstance().setCallback(new DownloadCallback() {
            @Override
            public void onSuccess() {
                fileHasExits[0] = innerFile.exists();
                Log.d(TAG, "fileHasExits: " + fileHasExits[0]);
                if (fileHasExits[0]) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (install != null) {
                                install.onSuccess();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(final String info) {
                Log.d(TAG, "onFailed: info = " + info);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the static failure flag, read through isDownloadFailed, before the
                        // caller is told.
                        setDownloadFailed(true);
                        if (install != null) {
                            install.onFailed(info);
                        }
                    }
                });
            }
        });

        Log.d(TAG, "checkNeedDownloadApk: " + importLogin + ", " + status);
        // For import-login calls the status becomes 102 unless it is already 106.
        // showArmInstallDialog consumes the value and resets it.
        if (importLogin) {
            if (status != 106) {
                status = 102;
            }
        }
        getInstance().showArmInstallDialog(context, armBean, importLogin);

    }

    /**
     * Key is per package and uid, e.g. "inner_app_current_version_a.b_3"; getCurrentApkVersion
     * reads the same key.
     */
    public static void saveInnerAppVersion(Context context, String pkg, int uid, int versionCode) {
        String version = "inner_app_current_version_" + pkg + "_" + uid;
        PrefsUtil.putSpInt(context, "inner_app", version, versionCode);
    }

    /**
     * Removes the shared copy at the path VersionManager gives for pkg; a missing file is left
     * alone.
     */
    public static void deleteApk(String pkg) {
        String pl64ApkPath = VersionManager.getInstance().getJarPath(pkg);
        File apkFile = new File(pl64ApkPath);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    public static void setDownloadFailed(boolean fail) {
        downloadFailed = fail;
    }

    public static boolean isDownloadFailed() {
        return downloadFailed;
    }

    /**
     * Tests bit 0x01 of a getArchFlags value. For example, 0x01 and 0x03 give true, and 0x02
     * (arm64 only) gives false.
     */
    public static boolean hasArm32Flag(int flag) {
        return (flag & 0x01) == 0x01;
    }

    /**
     * Checks the APKs of the package as installed on the device, including the special-config
     * shortcut when it is on.
     */
    public static boolean isArmAppInstalled(Context context, String pkg) {
        return isArmAppReady(context, pkg, false);
    }

    /**
     * Prefers the live status checker of the MainFragment shown in MainActivity. Any other context
     * or fragment falls back to installedKeys.
     */
    public static boolean isArmAppInstalledForUid(Context context, String pkg, int uid) {
        if (context != null && context instanceof MainActivity) {
            Fragment f = ((MainActivity) context).getCurrentFragment();
            if (f instanceof MainFragment) {
                return isArmAppInstalledForUid((MainFragment) f, pkg, uid);
            }
        }
        return isInstalledVersion(pkg, uid);
    }

    /**
     * Scans every .apk file in the installed APK's folder and stops at the first one that is
     * arm64-only per containsArm64Lib. A missing context, empty pkg, empty install path or missing
     * file gives false. With specialArm64Flag 1 and recheck false, hasArm64Apk's rule is used
     * instead.
     */
    public static boolean isArmAppReady(Context context, String pkg, boolean recheck) {
        loadSpecialArmConfig(context);
        boolean installed = false;
        if (!recheck && specialArm64Flag == 1) {
            installed = ArmAppManager.hasArm64Apk(context, pkg);
        } else {
            if (context != null && !TextUtils.isEmpty(pkg)) {
                String innerApkPath = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, pkg);
                if (TextUtils.isEmpty(innerApkPath)) {
                    return false;
                }
                File file = new File(innerApkPath);
                if (file.exists()) {
                    File[] files = file.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".apk");
                        }
                    });
                    if (files != null && files.length > 0) {
                        for (File apk : files) {
                            installed = ArmAppManager.containsArm64Lib(apk);
                            if (installed) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return installed;
    }

    /**
     * Opens the download page through BrowserHelper in the browser chosen by ExtAppHelper. It uses
     * "pl_download_url" when a new version is announced and that URL is set, otherwise the fixed
     * fallback URL, and returns true once a non-empty URL has been handed over.
     */
    private boolean openDownloadWebView(Context context, boolean hasNewVer) {
        Intent aliAppIntent = new Intent(context, AliWebViewActivity.class);

        String webUrl = "";
        if (hasNewVer) {
            webUrl = PrefsUtil.getSpString(context, "pl_version_config", "pl_download_url", "");
        }
        if (!hasNewVer || TextUtils.isEmpty(webUrl)) {
            webUrl = "http://cdn.example/twoeleven/Multiple_64.apk";
        }
        Log.d(TAG, "accessToAliWebViewActivity url=" + webUrl);
        if (!TextUtils.isEmpty(webUrl)) {
            BrowserHelper.openUrl(context, ExtAppHelper.getBrowserPackage(context), webUrl);
            return true;
        } else {
            Log.d(TAG, "activity icon url is empty");
            return false;
        }
    }

    /**
     * A null fragment falls back to installedKeys; otherwise the fragment's appStatusChecker
     * decides.
     */
    public static boolean isArmAppInstalledForUid(MainFragment homeFragment, String pkg, int uid) {
        if (homeFragment == null) {
            return isInstalledVersion(pkg, uid);
        } else {
            return isArmAppInstalledForUid(homeFragment.appStatusChecker, pkg, uid);
        }
    }

    /**
     * A null checker falls back to installedKeys; otherwise the checker's own isInstalled decides.
     */
    public static boolean isArmAppInstalledForUid(AppStatusChecker checker, String pkg, int uid) {
        if (checker == null) {
            return isInstalledVersion(pkg, uid);
        } else {
            return checker.isInstalled(pkg, uid);
        }
    }

    /**
     * Only entries whose names end in "so" count. For example, arm64 plus armeabi-v7a libs gives
     * false, arm64 libs only gives true, and no libs gives false. A file that cannot be opened
     * yields false. A read error during the scan keeps whatever had been seen up to that point.
     */
    public static boolean containsArm64Lib(File file) {
        ZipFile zipFile = null;
        boolean arm64 = false;
        boolean hasArmDir = false;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // The suffix test has no dot, so any entry whose name ends in these two letters is
                // treated as a native library.
                if (!name.endsWith("so")) {
                    continue;
                }
                if (name.startsWith("lib/arm64-v8a")) {
                    arm64 = true;
                }
                if (name.startsWith("lib/armeabi/") || name.startsWith("lib/armeabi-v7a/")) {
                    hasArmDir = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // an apk that also ships 32-bit libs is not treated as 64-bit
        return arm64 && !hasArmDir;
    }

    /**
     * Per file, an arm64 entry sets true and ends that file's scan, while an earlier lib entry of
     * another ABI sets false. has64 carries across the loop, so the last file with any lib entry
     * decides. For example, base.apk with only arm64 libs gives true unless a later split's first
     * lib entry is from another ABI.
     */
    public static boolean hasArm64Apk(Context context, String pkg) {
        boolean has64 = false;
        if (context != null && !TextUtils.isEmpty(pkg)) {
            String innerApkPath = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, pkg);
            if (TextUtils.isEmpty(innerApkPath)) {
                return false;
            }
            File file = new File(innerApkPath);
            if (file.exists()) {
                File[] files = file.getParentFile().listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".apk");
                    }
                });
                if (files != null && files.length > 0) {
                    for (File apk : files) {
                        ZipFile zipFile = null;
                        try {
                            zipFile = new ZipFile(apk);
                            Enumeration<? extends ZipEntry> entries = zipFile.entries();
                            while (entries.hasMoreElements()) {
                                ZipEntry entry = entries.nextElement();
                                String name = entry.getName();
                                if (!name.endsWith("so")) continue;
                                if (name.startsWith("lib/arm64-v8a")) {
                                    has64 = true;
                                    break;
                                } else if (name.startsWith("lib")) {
                                    has64 = false;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (zipFile != null) {
                                try {
                                    zipFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return has64;
    }

    /**
     * True when the flags include 32-bit, which also holds when no native libs are found, because
     * getArchFlags then returns 0x01.
     */
    public static boolean isArm32Apk(Context context, String pkg, String path) {
        int arch = ArmAppManager.getArchFlags(context, pkg, path);
        return hasArm32Flag(arch);
    }

    /**
     * 1 32bit 2 64bit
     */
    public static int getArchFlags(Context context, String pkg, String path) {
        // ORs getApkArchFlags over every .apk file in the folder of path, or of the installed APK
        // when path is empty. A missing context, pkg, path or libs gives 0x01. For example, a base
        // with arm64 libs (0x02) plus a split with armeabi-v7a libs (0x01) gives 0x03.
        int arch = 0;
        if (context == null || TextUtils.isEmpty(pkg)) {
            return 0x01;
        }
        if (TextUtils.isEmpty(path)) {
            path = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, pkg);
        }
        if (TextUtils.isEmpty(path)) {
            return 0x01;
        }
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".apk");
                }
            });
            if (files != null && files.length > 0) {
                for (File apk : files) {
                    arch |= getApkArchFlags(apk);
                }
            }
        }
        if (arch == 0) {
            arch = 0x01;
        }
        return arch;
    }

    /**
     * Adds 0x02 when any lib/arm64-v8a entry ending in "so" exists, and 0x01 for lib/armeabi/ or
     * lib/armeabi-v7a/. It returns 0 for an APK without these libs or one that cannot be opened.
     */
    public static int getApkArchFlags(File apk) {
        ZipFile zipFile = null;
        int arch = 0;
        try {
            zipFile = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.endsWith("so")) {
                    continue;
                }
                if (name.startsWith("lib/arm64-v8a")) {
                    arch |= 0x02;
                }
                if (name.startsWith("lib/armeabi/") || name.startsWith("lib/armeabi-v7a/")) {
                    arch |= 0x01;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return arch;
    }

    /**
     * Makes the two copies mirror each other. A valid data copy is written to shared storage when
     * the jar is missing. Then a valid jar is copied into data when the data copy is missing. Each
     * direction first runs checkApkComplete, which deletes a file that does not open as a zip.
     */
    private static synchronized void backupApkFile(Context context, String innerApkPath, String jarPath, String pkg) {
        File innerFile = new File(innerApkPath);
        File jarFile = new File(jarPath);
        if (innerFile.exists()) {
            checkApkComplete(innerFile);
            if (innerFile.exists()) {
                if (!jarFile.exists()) {
                    //本地没存在数据，sd可用
                    if (GlobalConfig.isExternalStorageAvailable(context)) {
                        // Copying to a .tmp name and then renaming keeps a partial copy from ever
                        // appearing under the jar's name; a leftover .tmp from an earlier attempt
                        // is removed first.
                        File tmpSdFile = new File(jarPath + ".tmp");
                        if (tmpSdFile.exists()) {
                            tmpSdFile.delete();
                        }
                        FileCopier.copyFile(innerApkPath, tmpSdFile.getAbsolutePath());
                        tmpSdFile.renameTo(jarFile);
                    }
                }
            }
        }
        if (GlobalConfig.isExternalStorageAvailable(context)) {
            if (jarFile.exists()) {
                checkApkComplete(jarFile);
                if (jarFile.exists()) {
                    if (!innerFile.exists()) {
                        copyApkFromSd2Data(context, innerApkPath, jarPath, pkg);
                    }
                }
            }
        }
    }


    /**
     * -1 means no version was saved for this package and uid.
     */
    public static int getCurrentApkVersion(Context context, String pkg, int uid) {
        String version = "inner_app_current_version_" + pkg + "_" + uid;
        int cv = PrefsUtil.getSpInt(context, "inner_app", version, -1);
        Log.d(TAG, "getCurrentApkVersionWithPkgAndUid: " + cv);
        return cv;
    }

    public static boolean isArm32Apk(Context context, String pkg) {
        return ArmAppManager.isArm32Apk(context, pkg, null);
    }

    /**
     * Calls VersionManager.init before reading its base package. The folder is a hidden directory
     * on external storage: <external>/.<base>/game_res/3rd/packages/<pkg>/.
     */
    public static String getJarParentPath(Context context, String pkgName) {
        VersionManager helper = VersionManager.getInstance();
        helper.init(context);
        return Environment.getExternalStorageDirectory().toString() + "/" + "." + helper.getBasePackage()
                + "/game_res/3rd/packages/" + pkgName + File.separator;
    }

    /**
     * The shared-storage copy is named <pkg>.jar, but the rest of the class reads its version code
     * and copies it as an APK.
     */
    public static String getJarPath(Context context, String pkgName) {
        return getJarParentPath(context, pkgName) + pkgName + ".jar";
    }

    /**
     * Common prefix of both data slots; the slot folders themselves append "-1" or "-2".
     */
    public static String getInnerApkParentPath(Context context, String pkgName) {
        String parentPath = context.getApplicationInfo().dataDir + File.separator + "packages" + File.separator + pkgName;
        Log.d(TAG, "getInnerApkParentPath: path = " + parentPath);
        return parentPath;
    }

    /**
     * Replaces this app's package name with ffhPkg in the data dir to reach the other host's
     * packages folder. replaceAll treats the package name as a regular expression, in which each
     * '.' matches any character.
     */
    public static String getFfhInnerApkParentPath(Context context, String pkgName, String ffhPkg) {
        String dataDir = context.getApplicationInfo().dataDir;
        String replaceFfhName = dataDir.replaceAll(context.getPackageName(), ffhPkg);
        String parentPath = replaceFfhName + File.separator + "packages" + File.separator + pkgName;
        Log.d(TAG, "getFfhInnerApkParentPath: " + parentPath);
        return parentPath;
    }

    public static void setLastInnerApkVersion(Context context, String pkg, int version) {
        Log.d(TAG, "setLastInnerApkVersion: " + pkg + ", " + version);
        String key = "inner_apk_last_version_" + pkg;
        PrefsUtil.putSpInt(context, "inner_app", key, version);
    }

    public static int getLastInnerApkVersion(Context context, String pkg) {
        String key = "inner_apk_last_version_" + pkg;
        int version = PrefsUtil.getSpInt(context, "inner_app", key, -1);
        Log.d(TAG, "getLastInnerApkVersion: " + version);
        return version;
    }

    public static void setLastInnerApkPath(Context context, String pkg, String path) {
        Log.d(TAG, "setLastInnerApkPath: " + pkg + ", " + path);
        PrefsUtil.putSpString(context, "inner_app", "inner_apk_last_path_" + pkg, path);
    }

    /**
     * Keeps the highest version seen; a lower value is ignored unless it is -1, which always
     * overwrites. For example, stored 800 with set 700 keeps 800, set 900 stores 900, and set -1
     * stores -1. The key holds only the package.
     */
    public static void setMultiAppVersion(Context context, String pkg, int uid, int version) {
        int multiAppVersion = getMultiAppVersion(context, pkg, uid);
        Log.d(TAG, "setMultiAppVersionWithPkgAndUid: " + multiAppVersion + ", " + version + ", " + pkg);
        if (multiAppVersion > version && version != -1) {
            return;
        }
        String key = "multi_app_current_version_" + pkg;
        PrefsUtil.putSpInt(context, "inner_app", key, version);
    }

    /**
     * Default is -1. The uid argument is not part of the key, so all uids of a package share one
     * value.
     */
    public static int getMultiAppVersion(Context context, String pkg, int uid) {
        String key = "multi_app_current_version_" + pkg;
        int multiAppVersion = PrefsUtil.getSpInt(context, "inner_app", key, -1);
        Log.d(TAG, "getMultiAppVersionWithPkgAndUid: " + multiAppVersion + ", " + pkg);
        return multiAppVersion;
    }

    /**
     * Returns the recorded path when there is one. Otherwise it picks the only existing slot, or,
     * with both present, the one with the higher version code, with ties going to slot -1. With
     * neither present it returns an empty string.
     */
    public static String getLastInnerApkPath(Context context, String pkg) {
        String path = "";
        String key = "inner_apk_last_path_" + pkg;
        path = PrefsUtil.getSpString(context, "inner_app", key, "");
        Log.d(TAG, "getLastInnerApkPath: " + pkg + ", " + path);
        if (TextUtils.isEmpty(path)) {
            String path1 = ArmAppManager.getInnerApkPath1(context, pkg);
            String path2 = getInnerApkPath2(context, pkg);

            File file1 = new File(path1);
            File file2 = new File(path2);

            if (file1.exists() && !file2.exists()) {
                path = path1;
            } else if (!file1.exists() && file2.exists()) {
                path = path2;
            } else if (file1.exists() && file2.exists()) {//都存在的话，比较版本
                int version1 = ApkInfoHelper.getApkVersionCode(context, path1);
                int version2 = ApkInfoHelper.getApkVersionCode(context, path2);
                if (version1 >= version2) {
                    path = path1;
                } else {
                    path = path2;
                }
            }
        }
        Log.d(TAG, "getLastInnerApkPath: " + path);
        return path;
    }

    /**
     * Deletes depth-first, so directories are empty by the time they are deleted. A directory
     * whose listing fails is still tried as a single delete, and failed deletes are not reported.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    deleteRecursively(childFile);
                }
            }
            file.delete();
        }
    }

    /**
     * Any file that cannot be opened as a zip is treated as damaged and deleted, while an APK
     * without classes.dex is only logged and kept. Callers re-check exists() afterwards to learn
     * whether the file survived.
     */
    private static void checkApkComplete(File apk) {
        try {
            String path = apk.getAbsolutePath();
            ZipFile zipFile = new ZipFile(path);
            ZipEntry entry = zipFile.getEntry("classes.dex");
            zipFile.close();
            if (entry == null) {//没有这个dex
                Log.d(TAG, "no classes.dex continue apk = " + path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "checkApkComplete: has exception = " + e.getMessage() + ", " + apk.getAbsolutePath());
            apk.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkApkComplete: has exception = " + e.getMessage() + ", " + apk.getAbsolutePath());
            apk.delete();
        }
    }

    /**
     * Joins six string fragments into a relative path and prefixes the external storage directory;
     * it returns null when external storage is not mounted.
     */
    public static String getSdCardCachePath(Context context) {
        String[] parts = new String[6];
        int i = 0;
        parts[0] = "/.dyga";
        parts[1] = "meres.ap";
        parts[2] = "ps/game_";
        parts[3] = "res/3";
        parts[4] = "rd/con";
        parts[5] = "fig/";
        String path = "";
        int length = parts.length;
        for (; i < length; i++) {
            path = path + parts[i];
        }
        return "mounted".equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().toString() + path : null;
    }

    /**
     * Removes that folder tree when it exists; nothing happens when storage is unmounted.
     */
    public static void deleteCachedApk(Context context) {
        String filePath = getSdCardCachePath(context);
        if (filePath != null && new File(filePath).exists()) {
            deleteRecursively(new File(filePath));
        }
    }

    /**
     * Copies the jar into the data path through a .tmp file and a rename. The version (read from
     * the jar) and the path are recorded only when the rename works. An empty or already existing
     * target, or unavailable shared storage, makes it do nothing.
     */
    private static synchronized void copyApkFromSd2Data(Context context, String innerApkPath, String jarPath, String pkg) {
        if (TextUtils.isEmpty(innerApkPath)) {
            return;
        }
        if (new File(innerApkPath).exists()) {
            Log.d(TAG, "copyApkFromSd2Data: file exists");
            return;
        }
        //sd卡可写入
        boolean writable = GlobalConfig.isExternalStorageAvailable(context);
        Log.d(TAG, "copyApkFromSd2Data: " + writable);
        if (writable) {
            File tmpInnerFile = new File(innerApkPath + ".tmp");
            if (tmpInnerFile.exists()) {
                tmpInnerFile.delete();
            }
            FileCopier.copyFile(jarPath, tmpInnerFile.getAbsolutePath());
            File innerFile = new File(innerApkPath);
            boolean renameSuccess = tmpInnerFile.renameTo(innerFile);
            Log.d(TAG, "copyApkFromSd2Data: renameTo = " + renameSuccess + ", " + innerFile.exists());
            if (renameSuccess) {
                int version = ApkInfoHelper.getApkVersionCode(context, jarPath);
                setLastInnerApkVersion(context, pkg, version);
                setLastInnerApkPath(context, pkg, innerFile.getAbsolutePath());
            }
        }
    }

    /**
     * Slot -1 is <dataDir>/packages/<pkg>-1/base.apk; slot -2 differs only in its suffix.
     */
    public static String getInnerApkPath1(Context context, String pkgName) {
        String path = getInnerApkParentPath(context, pkgName) + "-1"
                + File.separator + "base.apk";
        Log.d(TAG, "getInnerApkPath_1: " + path);
        return path;
    }

    public static String getInnerApkPath2(Context context, String pkgName) {
        String path = getInnerApkParentPath(context, pkgName) + "-2"
                + File.separator + "base.apk";
        Log.d(TAG, "getInnerApkPath_2: " + path);
        return path;
    }

    /**
     * Takes the recorded or chosen path first and falls back to slot -1, so the result is never
     * empty, even before any copy exists.
     */
    public static String getInnerApkPath(Context context, String pkgName) {
        String path = "";
        path = ArmAppManager.getLastInnerApkPath(context, pkgName);
        if (TextUtils.isEmpty(path)) {
            path = ArmAppManager.getInnerApkPath1(context, pkgName);
        }
        Log.d(TAG, "getInnerApkPath: path = " + path);
        return path;
    }

    public static void setPendingVersion(int version) {
        pendingVersion = version;
    }

    public static void setStatus(int s) {
        status = s;
    }

    /**
     * True only when the fixed package is installed on the device and its APKs pass
     * isArmAppInstalled; exceptions give false.
     */
    public static boolean isWxArm64(Context context) {
        boolean is = false;
        try {
            String path = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, "com.tencent.mm");
            if (!TextUtils.isEmpty(path)) {
                is = ArmAppManager.isArmAppInstalled(context, "com.tencent.mm");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return is;
    }

    /**
     * For any package other than the fixed one, true when hasLoginSdk(..., 3) holds and the fixed
     * package's installed APKs are arm64-only; the fixed package itself gives false.
     */
    public static boolean isImportWxLogin(Context context, String pkg, int uid) {
        ApkInfoHelper util = ApkInfoHelper.getInstance();
        util.setContext(context);
        boolean is32Bit = false;
        if (!TextUtils.equals(pkg, "com.tencent.mm")) {
            is32Bit = util.hasLoginSdk(context, pkg, 3);
            Log.d(TAG, "isImportWxLogin: " + is32Bit);
            if (is32Bit) {
                boolean wxArm64 = isArmAppInstalled(context, "com.tencent.mm");
                Log.d(TAG, "isImportWxLogin: wxIsArm64 = " + wxArm64);
                if (wxArm64) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search of the cached or freshly parsed list. It returns null when the config is empty
     * or the package is absent.
     */
    public static ArmBean findArmBean(Context context, String pkg) {
        List<ArmBean> list = getArmBeanList(context);
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                ArmBean armBean = list.get(i);
                if (TextUtils.equals(armBean.getPkg(), pkg)) {
                    return armBean;
                }
            }
        }
        return null;
    }

    /**
     * Non-import form of the install dialog, with the left button hidden and no checkbox.
     */
    public Dialog showDownloadDialog(Context context, ArmBean bean) {
        return showArmInstallDialog(context, bean, false);
    }

    /**
     * Reports the outcome through the singleton callback: onSuccess when a copy is ready or has
     * been copied in; onFailed with "armBean is null", "dialog_click_left" or "dialog_dismiss"
     * otherwise. It returns null when it ends without a dialog.
     */
    public Dialog showArmInstallDialog(final Context context, final ArmBean armBean,
                                       final boolean isImportFromLogin) {
        // Status and pending version are consumed into locals and reset before any early return,
        // so a later call never sees them.
        final int saveStatus = status;
        status = 0;
        final int pendingVer = pendingVersion;
        pendingVersion = -1;
        if (armBean == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed("armBean is null");
                    }
                }
            });
            return null;
        }
        boolean checked = false;
        // In import mode an unset pending version (-1) becomes 0, giving a key such as
        // login_no_remind_<pkg>_0. A saved true skips the dialog and reports the same result as
        // pressing the left button.
        if (isImportFromLogin) {
            int version = pendingVer;
            if (version == -1) {
                version = 0;
            }
            checked = PrefsUtil.getSpBoolean(context, "wx_abi", "login_no_remind_"
                    + armBean.getPkg() + "_" + version, false);
            if (checked) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed("dialog_click_left");
                        }
                    }
                });
                return null;
            }
        }
        // Version used when the don't-remind choice is saved. In import mode it equals the version
        // checked above, and the key is only written in import mode.
        final int ignoreVersion = isImportFromLogin ? (pendingVer == -1 ? 0 : pendingVer) : pendingVer;

        // Only one install dialog is kept; one that is still showing is closed first.
        try {
            if (installDialog != null && installDialog.isShowing()) {
                installDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String jarPath = getJarPath(context, armBean.getPkg());

        String innerApkPath = getInnerApkPath(context, armBean.getPkg());
        final File downloadFile = new File(jarPath);
        final File innerFile = new File(innerApkPath);
        Log.d(TAG, "showDialogForDownloadArmApp: sdFile " + downloadFile.exists() + ", " + innerFile.exists());

        if (innerFile.exists()) {
            checkApkComplete(innerFile);
        }


        // A forced update deletes a data copy older than the configured version, e.g. data at 7900
        // with force and version 8000. The jar gets the same treatment below.
        if (innerFile.exists()) {
            int innerApkVersion = ApkInfoHelper.getApkVersionCode(context, innerApkPath);
            Log.d(TAG, "showDialogForDownloadArmApp: innerApkPath = " + innerApkVersion);
            if (armBean.isForce() && innerApkVersion < armBean.getVersion()) {
                //需要更新的情况下，删除老包
                innerFile.delete();
            }
        }


        if (GlobalConfig.isExternalStorageAvailable(context) && downloadFile.exists()) {
            int sdCardApkVersion = ApkInfoHelper.getApkVersionCode(context, jarPath);
            Log.d(TAG, "showDialogForDownloadArmApp: sdCardApkPath = " + sdCardApkVersion);
            if (armBean.isForce() && sdCardApkVersion < armBean.getVersion()) {
                downloadFile.delete();
            }

            if (downloadFile.exists()) {
                checkApkComplete(downloadFile);
            }

            // A valid jar with no data copy is copied in the background without a dialog, and
            // onSuccess is posted after the copy whether or not the rename worked.
            if (downloadFile.exists() && !innerFile.exists()) {
                ThreadPoolUtil.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        copyApkFromSd2Data(context, innerFile.getAbsolutePath(), downloadFile.getAbsolutePath(), armBean.getPkg());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                    }
                });
                return null;
            }
        }
        // Decides the right button's label: the jar when shared storage is available, otherwise
        // the data copy.
        final File[] saveFile = new File[]{innerFile};
        if (GlobalConfig.isExternalStorageAvailable(context)) {
            saveFile[0] = downloadFile;
        }
        final String[] content = new String[1];
        String appLabel = ApkInfoHelper.getAppLabel(context, armBean.getPkg());
        // Size is shown in whole megabytes by integer division; for example, 157286400 bytes gives
        // 150.
        int fileSize = armBean.getSize();
        content[0] = String.format(ResourceUtil.getString(context, isImportFromLogin ?
                        "arm_app_install_with_sd_import_login_content" : "arm_app_install_with_sd_content")
                , appLabel, fileSize / 1024 / 1024, ResourceUtil.getString(context, "app_name"));
        // Checkbox state shared with the left-button handler.
        final boolean[] dontTip = new boolean[]{false};

        ConfirmDialogHelper.DialogBuilder builder = new ConfirmDialogHelper.DialogBuilder()
                .setTitle(ResourceUtil.getString(context, "arm_app_title"))
                .setContent(content[0])
                .setContentLeft(true)
                .setLeftHidden(!isImportFromLogin)
                .setLeftText(ResourceUtil.getString(context, isImportFromLogin ?
                        "arm_app_left_button_import_login" : "arm_app_left_button"))
                .setRightText(ResourceUtil.getString(context, saveFile[0].exists() ?
                        "install_app" : "arm_app_right_button"))
                .setClickListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        Log.d(TAG, "onClickLeft: ");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onFailed("dialog_click_left");
                        }
                        // The don't-remind choice is saved only when the box was ticked in import
                        // mode, under the key that is read at the start of this method.
                        if (isImportFromLogin && dontTip[0]) {
                            String key = "login_no_remind_" + armBean.getPkg() + "_" + ignoreVersion;
                            PrefsUtil.putSpBoolean(context, "wx_abi", key, true);
                        }
                        EventTracker.getInstance().newEvent().setMessage("Dialog点击以后再说").setAction(81000).setType(11).setStatus(saveStatus)
                                .build().send(context);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // Storage is re-checked at click time. A file that already exists means
                        // the download is done, so the callback gets onSuccess without a new
                        // download.
                        boolean has = GlobalConfig.isExternalStorageAvailable(context);
                        Log.d(TAG, "onClickRight: " + has);
                        if (has) {
                            saveFile[0] = downloadFile;
                        }
                        Log.d(TAG, "onClickRight: downloadPath = " + saveFile[0].getAbsolutePath() + ", " + saveFile[0].exists());

                        if (saveFile[0].exists()) {//已经下载
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            return;
                        }
                        EventTracker.getInstance().newEvent().setMessage("Dialog点击下载").setAction(81000).setType(12).setStatus(saveStatus)
                                .build().send(context);
                        // With no network a toast is shown and the dialog stays open. On mobile
                        // data the user is asked to confirm. Only on wifi does this dialog close
                        // and the download start.
                        if (!DeviceIdUtils.isNetworkConnected(context)) {
                            ToastUtil.showToast(context, ResourceUtil.getString(context, "arm_app_not_connect_network"));
                            return;
                        } else {
                            if (!DeviceIdUtils.isWifiConnected(context)) {
                                showConfirmDialog(context, armBean);
                                return;
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            startDownload(context, armBean);
                        }
                    }
                });
        if (isImportFromLogin) {
            builder.setShowCheckbox(true);
            builder.setCheckListener(new ConfirmDialogHelper.CheckChangeListener() {
                @Override
                public void onCheckChanged(boolean check) {
                    dontTip[0] = check;
                }
            });
        }
        installDialog = builder.show(context);
        if (installDialog != null) {
            // The back key reports "dialog_dismiss" and closes the dialog; returning false leaves
            // the key event unconsumed.
            installDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.d(TAG, "onKey: " + keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (callback != null) {
                            callback.onFailed("dialog_dismiss");
                        }
                        if (installDialog != null && installDialog.isShowing()) {
                            installDialog.dismiss();
                        }
                    }
                    return false;
                }
            });

            installDialog.setCanceledOnTouchOutside(false);

            // The dialog is shown explicitly only for an Activity that is not finishing; other
            // contexts get the dialog as the builder returned it.
            if (context == null) {
                return installDialog;
            } else if (!(context instanceof Activity)) {
                return installDialog;
            }

            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                EventTracker.getInstance().newEvent().setMessage("弹窗显示").setAction(81000).setType(9).setStatus(saveStatus)
                        .build().send(context);
                installDialog.show();
            }

        }
        return installDialog;
    }

    /**
     * Takes download progress from 0 to 100. Hidden downloads are passed to checkApkUpdateStatus;
     * visible ones create or update the progress dialog. Each positive value restarts a 12 s stall
     * watchdog. At 100 the file is copied into place on the IO pool and success is reported; 0
     * only makes sure the dialog exists.
     */
    public void showProgressForDownload(final Context context, final int progress) {
        Log.d(TAG, "showProgressForDownload: " + currentArmBean + ", " + progress);
        if (currentArmBean == null) {
            return;
        }
        // The tracker for the current URL decides whether progress is shown; with no tracker,
        // progress is shown.
        AdTracker armDownload = armDownloads.get(currentArmBean.getDownUrl());
        Log.d(TAG, "showProgressForDownload: htcBanner = " + armDownload);
        if (armDownload != null) {
            boolean showUI = armDownload.isShowUi();
            Log.d(TAG, "showProgressForDownload: showUI = " + showUI);
            if (!showUI) {
                checkApkUpdateStatus(context, progress);
                return;
            }
        }
        // Prefers the stored activity as the dialog's host over the passed context.
        final Context dContext = staticActivity != null ? staticActivity : context;
        // The dialog is built once per download. A bad-network dialog that is still open is closed
        // first so the two do not stack.
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            if (badNetworkDialog != null && badNetworkDialog.isShowing()) {
                badNetworkDialog.dismiss();
                badNetworkDialog = null;
            }
            int pop64ThemeId = ResourceUtil.getStyleId(dContext, "pop_custom_dialog_theme");
            downloadDialog = new Dialog(dContext, pop64ThemeId);
            View view = ResourceUtil.inflateLayout(dContext, "download_dialog_for_arm");
            downloadDialog.setContentView(view);
            // Views and resources are looked up by name at run time, through getIdentifier and
            // ResourceUtil.
            downProgress = (DownProgress) view.findViewById(dContext.getResources().getIdentifier("downPrg",
                    "id", dContext.getPackageName()));
            downProgress.reset();
            downProgress.setBgBlueDrawable(dContext);
            downTextView = (TextView) view.findViewById(dContext.getResources().getIdentifier("down_text",
                    "id", dContext.getPackageName()));

            String appLabel = ApkInfoHelper.getAppLabel(dContext, currentArmBean.getPkg());
            bottomHintView = (TextView) view.findViewById(ResourceUtil.getId(dContext, "bottom_hint"));
            // The layout's hint text is used as a format string with the app label as its
            // argument.
            bottomHintView.setText(String.format(String.valueOf(bottomHintView.getText()), appLabel));
            Window win = downloadDialog.getWindow();
            win.setBackgroundDrawableResource(dContext.getResources().getIdentifier("dialog_bg_color",
                    "color", dContext.getPackageName()));
            WindowManager.LayoutParams lp = win.getAttributes();
            // 设置宽度
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            ConfirmDialogHelper.adjustDialogWidth(dContext, lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            win.setAttributes(lp);
            downloadDialog.setCancelable(false);
            downloadDialog.show();
        }

        float fileSize = currentArmBean.getSize();
        Log.d(TAG, "size=" + fileSize + ", " + progress);
        // Each positive value cancels the old watchdog and posts one that captures this progress.
        // When it fires 12 s later, lastProgress still equal to its own value means nothing newer
        // arrived. For example, 40 followed by silence opens the retry dialog, while 100 never
        // does.
        if (progress > 0) {
            currentProcess = progress;
            if (timeoutRunnable != null) {
                mainHandler.removeCallbacks(timeoutRunnable);
            }
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: " + lastProgress + ", " + progress);
                    if (lastProgress > 0 && lastProgress != 100 && progress == lastProgress &&
                            downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                        Log.d(TAG, "run: showDialogForTryInBadNetWork");
                        showTryAgainDialog(dContext, currentArmBean);
                    }
                }
            };
            Log.d(TAG, "setDialogProgress: postDelay 12000");
            mainHandler.postDelayed(timeoutRunnable, 12000);
            lastProgress = progress;
        }
        // Records the completed download in the "wx_abi" preferences and sends the event before
        // any copying starts.
        if (progress == 100) {
            EventTracker.getInstance().newEvent().setMessage("下载成功").setAction(81000)
                    .setType(4).build().send(dContext);

            PrefsUtil.putSpBoolean(dContext, "wx_abi", "download_success", true);
            PrefsUtil.putSpBoolean(dContext, "wx_abi", "start_install", true);

            // Two possible sources: the tracker's save path for a fresh download, or an existing
            // jar. With neither, the dialog closes and the callback gets "file not exits".
            final String apkPath = currentArmBean.getSavePath();
            final File apkFile = new File(apkPath);
            final String dataPath = getInnerApkPath(dContext, currentArmBean.getPkg());
            final String jarPath = getJarPath(dContext, currentArmBean.getPkg());
            final File jarFile = new File(jarPath);
            Log.d(TAG, "showProgressForDownload: " + apkPath + ", " + dataPath + ", " + apkFile.exists());

            if (!apkFile.exists() && !jarFile.exists()) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                if (callback != null) {
                    callback.onFailed("file not exits");
                }
            } else {
                ToastUtil.showToast(dContext, ResourceUtil.getString(dContext, "appmate_hint"));
                ThreadPoolUtil.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        String savePath = getJarPath(dContext, currentArmBean.getPkg());
                        Log.d(TAG, "copyFile start: copy to data");
                        // A fresh download goes to the data path first and is then mirrored to
                        // shared storage. With only the jar, it is copied into data only when
                        // shared storage is available. Version and path are recorded only if the
                        // data file exists, but success is posted either way.
                        if (apkFile.exists()) {
                            FileCopier.copyFile(apkPath, dataPath);
                            if (GlobalConfig.isExternalStorageAvailable(dContext)) {
                                FileCopier.copyFile(dataPath, savePath);
                            }
                        } else if (jarFile.exists()) {
                            if (GlobalConfig.isExternalStorageAvailable(dContext)) {
                                FileCopier.copyFile(jarFile.getAbsolutePath(), dataPath);
                            }
                        }
                        if (new File(dataPath).exists()) {
                            setLastInnerApkVersion(dContext, currentArmBean.getPkg(),
                                    currentArmBean.getVersion());
                            setLastInnerApkPath(dContext, currentArmBean.getPkg(), dataPath);
                        }
                        Log.d(TAG, "copyFile end: " + savePath);
                        Log.d(TAG, "copyFile end2: ");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadDialog != null && downloadDialog.isShowing()) {
                                    downloadDialog.dismiss();
                                    downloadDialog = null;
                                }
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                    }
                });
            }
        } else if (progress == 0) {
            return;
        } else {
            // Bytes done are derived from the percentage. For example, size 52428800 at 30 gives
            // 15728640, shown as "15.0MB/50.0MB"; at 1 it gives 524288, shown as "512KB/50.0MB".
            float saveSize = fileSize * progress / 100f;

            float realMb = fileSize / 1024.0f / 1024;
            Log.d(TAG, "showProgressForDownload: fileSize = " + realMb);
            String totalSzie = String.format("%.1f", realMb) + "MB";


            String save = "";
            if (saveSize < 1024) {
                save = String.format("%.0f", saveSize) + "B";
            } else if (saveSize >= 1024 && saveSize < 1024 * 1024) {
                float savekb = saveSize / 1024;
                save = String.format("%.0f", savekb) + "KB";
            } else {
                float savemb = saveSize / 1024.0f / 1024;
                save = String.format("%.1f", savemb) + "MB";
            }

            if (downProgress != null) {
                downProgress.setProgress(100, progress);
            }
            if (downTextView != null) {
                downTextView.setText(save + "/" + totalSzie);
            }
        }
    }

    /**
     * Completion handler for a hidden download; only progress 100 does anything. It marks the
     * tracker as background, then on the IO pool picks a data slot, copies the download or the jar
     * into it, and records the version and path.
     */
    private void checkApkUpdateStatus(final Context context, int progress) {
        if (currentArmBean == null) {
            return;
        }
        Log.d(TAG, "checkApkUpdateStatus: " + progress);
        if (progress == 100) {
            final String apkPath = currentArmBean.getSavePath();
            final File apkFile = new File(apkPath);
            final String jarPath = getJarPath(context, currentArmBean.getPkg());
            final File jarFile = new File(jarPath);
            Log.d(TAG, "showProgressForDownload: " + apkPath + ", " + apkFile.exists());
            if (apkFile.exists() || jarFile.exists()) {
                AdTracker armDownload = armDownloads.get(currentArmBean.getDownUrl());
                if (armDownload != null) {
                    armDownload.foreground = false;
                }
                ThreadPoolUtil.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "copyFile start: copy to data");
                        String canUsePath = getInnerApkPath1(context, currentArmBean.getPkg());
                        String path2 = getInnerApkPath2(context, currentArmBean.getPkg());
                        File file1 = new File(canUsePath);
                        File file2 = new File(path2);
                        // A slot whose folder holds only base.apk is deleted, so it counts as free
                        // below; slots with more entries are kept.
                        if (file1.exists()) {
                            int count = file1.getParentFile().listFiles().length;
                            Log.d(TAG, "file1ParentChildCounts: " + count);
                            if (count == 1) {
                                file1.delete();
                            }
                        }
                        if (file2.exists()) {
                            int count = file2.getParentFile().listFiles().length;
                            Log.d(TAG, "file2ParentChildCounts: " + count);
                            if (count == 1) {
                                file2.delete();
                            }
                        }
                        // With both slots present, the rule below applies. With at most one
                        // present the file goes to a free slot: only slot -1 present gives slot
                        // -2, while only slot -2 present, or neither, keeps slot -1.
                        if (file1.exists() && file2.exists()) {
                            int lastVersion = getLastInnerApkVersion(context, currentArmBean.getPkg());
                            int version1 = ApkInfoHelper.getApkVersionCode(context, canUsePath);
                            int version2 = ApkInfoHelper.getApkVersionCode(context, path2);
                            Log.d(TAG, "run: lastInnerApkVersion = " + lastVersion + ", " + version1 + ", " + version2);
                            // overwrite the slot that does not hold the last used version
                            if (version1 != lastVersion) {
                                // When neither slot matches the recorded last version, canUsePath
                                // becomes null and nothing is copied.
                                if (version2 != lastVersion) {
                                    canUsePath = null;
                                }
                            } else {
                                canUsePath = path2;
                            }
                        } else if (!file1.exists() || file2.exists()) {
                            if ((file1.exists() || !file2.exists()) && (file1.exists() || file2.exists())) {
                                canUsePath = null;
                            }
                        } else {
                            canUsePath = path2;
                        }
                        Log.d(TAG, "run: canUsePath = " + canUsePath + ", " + currentArmBean.getVersion());
                        if (TextUtils.isEmpty(canUsePath)) {
                            Log.d(TAG, "run: canusePath is empty");
                            return;
                        }
                        // A fresh download is copied into the slot and then over the jar; with
                        // only the jar present, the jar is copied into the slot.
                        if (apkFile.exists()) {
                            FileCopier.copyFile(apkPath, canUsePath);
                            FileCopier.copyFile(canUsePath, jarPath);
                        } else if (jarFile.exists()) {
                            FileCopier.copyFile(jarFile.getAbsolutePath(), canUsePath);
                        }
                        if (new File(canUsePath).exists()) {
                            setLastInnerApkVersion(context, currentArmBean.getPkg(), currentArmBean.getVersion());
                            setLastInnerApkPath(context, currentArmBean.getPkg(), canUsePath);
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-shows the stored notice dialog only for an Activity that is not finishing, and only when
     * the dialog is not already showing; exceptions are logged.
     */
    private void showDialog(Context context) {
        Log.d(TAG, "showDialog: ");
        if (context == null) {
            return;
        } else if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        try {
            if (noticeDialog != null && !noticeDialog.isShowing() && activity != null
                    && !activity.isFinishing()) {
                noticeDialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog", e);
        }
    }

    /**
     * The field is cleared only when the dialog was showing or the dismiss threw.
     */
    public void dismissNoticeDialog() {
        try {
            if (noticeDialog != null && noticeDialog.isShowing()) {
                noticeDialog.dismiss();
                noticeDialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
            noticeDialog = null;
        }
    }

    /**
     * Replaces any open notice dialog with a new one. cancelable is passed to setLeftHidden, so
     * true hides the left button; showUpdateDialog passes compulsoryUpdate here. The dismiss
     * listener reports onCancel and clears the field, so a click that dismisses the dialog also
     * leads to onCancel.
     */
    public void showNoticeDialog(Context context, int title, int message, boolean cancelable,
                                 int leftText, int rightText, DialogListenerAdapter adapter) {
        final DialogListenerAdapter listener = adapter;
        Log.d(TAG, "showNoticeDialog = " + noticeDialog);
        dismissNoticeDialog();
        noticeDialog = new ConfirmDialogHelper.DialogBuilder().setTitle(ResourceUtil.getString(context, title))
                .setContent(ResourceUtil.getString(context, message))
                .setLeftHidden(cancelable)
                .setLeftText(ResourceUtil.getString(context, leftText))
                .setRightText(ResourceUtil.getString(context, rightText))
                .setClickListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dismissNoticeDialog();
                        if (listener != null) {
                            listener.onLeftClick();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dismissNoticeDialog();
                        if (listener != null) {
                            listener.onRightClick();
                        }
                    }
                }).show(context);
        if (noticeDialog != null) {
            noticeDialog.setCanceledOnTouchOutside(true);
            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    noticeDialog = null;
                }
            });
        }
        showDialog(context);
    }

    /**
     * Parses the "pkg64List" array from the stored server config. Entries whose size, ver or
     * is_force do not parse as integers are skipped, and is_force 2 marks a forced update. An
     * empty config, a missing or empty array, or a parse error gives null.
     */
    public static List<ArmBean> getArmBeanList(Context context) {
        // A list parsed less than one second ago is reused. Math.abs also forces a refresh when
        // the clock has moved back by more than that.
        if (armBeanList != null && armBeanList.size() > 0 && Math
                .abs(System.currentTimeMillis() - armBeanListTime) < 1000) {
            return armBeanList;
        }
        String armApp64Config = PrefsUtil.getSpString(context, "global_config_from_server", "config_value", "");
        Log.d(TAG, "getArmBeanList: " + armApp64Config);
        if (TextUtils.isEmpty(armApp64Config)) {
            armBeanList = null;
            return null;
        }

        try {
            JSONObject object = new JSONObject(armApp64Config);

            JSONArray array = object.optJSONArray("pkg64List");
            Log.d(TAG, "getArmBeanList: " + array);

            if (array != null && array.length() > 0) {
                List<ArmBean> list = new ArrayList<ArmBean>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject appBean = array.optJSONObject(i);
                    if (appBean != null) {
                        ArmBean armBean = new ArmBean();
                        armBean.setMd5(appBean.optString("md5"));
                        armBean.setPkg(appBean.optString("pkg"));
                        armBean.setDownUrl(appBean.optString("down_url"));
                        try {
                            armBean.setSize(Integer.parseInt(appBean.optString("size")));
                            armBean.setVersion(Integer.valueOf(appBean.optString("ver")).intValue());
                            armBean.setForce(Integer.valueOf(appBean.optString("is_force")).intValue() == 2);
                            list.add(armBean);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // A list in which every entry was skipped is still returned, but its size of 0
                // fails the cache test, so the next call parses again.
                armBeanList = list;
                armBeanListTime = System.currentTimeMillis();
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        armBeanList = null;
        return null;
    }

    /**
     * With a cached or stored list it reports success at once. Otherwise it needs a network
     * connection and fetches the server config on the IO pool behind a loading dialog. All
     * callbacks are posted to the main thread. Success only means the request succeeded; callers
     * read the list again through getArmBeanList.
     */
    public void checkHasArmInfo(final Context context, final CheckCallback callback) {
        Log.d(TAG, "checkHasArmInfo: " + callback);
        final List[] armBeans = new List[]{getArmBeanList(context)};
        if (armBeans[0] == null || armBeans[0].size() == 0) {
            boolean connect = DeviceIdUtils.isNetworkConnected(context);
            if (!connect) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, ResourceUtil.getString(context, "arm_app_not_connect_network"));
                        if (callback != null) {
                            callback.onFailed("not network");
                        }
                    }
                });
            } else {
                final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.init(context);
                        loadingDialog.show("checking");
                    }
                });
                ThreadPoolUtil.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        final boolean success = UrlUtils.requestServerConfig(context);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                if (success) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailed("服务器返回异常");
                                    }
                                }

                            }
                        });
                    }
                });
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * Asks before downloading over mobile data; confirming also closes the install dialog and
     * starts the download.
     */
    private void showConfirmDialog(final Context context, final ArmBean armBean) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new ConfirmDialogHelper.DialogBuilder()
                .setContent(ResourceUtil.getString(context, "mobile_download_content"))
                .setContentLeft(true)
                .setLeftHidden(false)
                .setLeftText(ResourceUtil.getString(context, "exit_dialog_no"))
                .setRightText(ResourceUtil.getString(context, "download"))
                .setClickListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (installDialog != null && installDialog.isShowing()) {
                            installDialog.dismiss();
                        }
                        startDownload(context, armBean);
                    }
                }).show(context);
        // Shown explicitly when the builder returned it hidden.
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        }
    }

    /**
     * Closes a download dialog that is still showing on an activity that is not finishing, and
     * always clears the field, so showProgressForDownload builds a fresh dialog for this download.
     */
    private void startDownload(Context context, ArmBean armBean) {
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                Context tempContext = downloadDialog.getContext();
                Log.d(TAG, "toDownloadApk: tempContext = " + tempContext + ", staticActivity = " + staticActivity);
                if (tempContext instanceof Activity) {
                    boolean finishing = ((Activity) tempContext).isFinishing();
                    Log.d(TAG, "toDownloadApk: finishing = " + finishing);
                    if (!finishing) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                    }
                }
            }
            downloadDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTracker.getInstance().newEvent().setMessage("开始下载").setAction(81000).setType(3).build().send(context);
        PrefsUtil.putSpBoolean(context, "wx_abi", "start_download", true);
        downloadApkInWebView(context, armBean);
    }

    /**
     * A new tracker gets the expected MD5 and size, with MD5 checking on, and its finish listener
     * arms the 15 s no-progress watchdog. A known tracker is made visible again and restarted.
     * Returns the tracker's result, or false when it throws.
     */
    private boolean downloadApkInWebView(final Context context, final ArmBean armBean) {
        String url = armBean.getDownUrl();
        if (GlobalConfig.isExternalStorageAvailable(context)) {
            useDataPath = false;
        }
        Log.d(TAG, "downloadApkInWebView: url = " + url + ", useDataPath = " + useDataPath);
        try {
            if (armDownloads.containsKey(url)) {
                AdTracker armDownload = armDownloads.get(url);
                armDownload.setVisible(true);
                return armDownload.download(false, false, useDataPath);
            } else {
                AdTracker armDownload = new AdTracker(context);

                armDownload.setUrl(url);
                armDownload.setMd5(armBean.getMd5());
                armDownload.setFileSize(armBean.getSize());
                armDownload.setCheckMd5(true);
                armDownloads.put(url, armDownload);
                armDownload.finishListener = new AdTracker.FinishListener() {
                    @Override
                    public void onFinish() {
                        Log.d(TAG, "finish: ");
                        startTimeout(context, armBean);
                    }
                };
                // Only the new-tracker branch records the current bean, which
                // showProgressForDownload uses to find the tracker and the save path.
                setCurrentArmBean(armBean);
                return armDownload.download(false, false, useDataPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets currentProcess to 0. If no positive progress has arrived 15 s later and a download
     * dialog exists, the dialog is closed and a retry is offered.
     */
    private void startTimeout(Context context, ArmBean armBean) {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        final Context dContext = context;
        final ArmBean dBean = armBean;
        currentProcess = 0;
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: currentProcess = " + currentProcess);
                if (currentProcess == 0 && downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                    Log.d(TAG, "run: showDialogForTryInBadNetWork");
                    showTryAgainDialog(dContext, dBean);
                }
            }
        };
        mainHandler.postDelayed(timeoutRunnable, 15000);
    }

    /**
     * A tracker whose UI is hidden suppresses the dialog, and the tracker is marked background
     * either way. Showing the dialog cancels the pending watchdog, so it cannot fire on top of it.
     */
    public void showTryAgainDialog(final Context context, final ArmBean armBean) {
        Log.d(TAG, "showDialogForTryInBadNetWork: ");
        try {
            AdTracker armDownload = armDownloads.get(armBean.getDownUrl());
            if (armDownload != null) {
                armDownload.foreground = false;
                boolean showUI = armDownload.isShowUi();
                Log.d(TAG, "showDialogForTryInBadNetWork: showUI = " + showUI);
                if (!showUI) {
                    return;
                }
            }
            String downloadUrl = armDownload.getUrl();
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            String saveName = AdTracker.getSaveDir(context, useDataPath) + File.separator + fileName;
            Log.d(TAG, "showDialogForTryInBadNetWork: " + saveName);
            File file = new File(saveName);
            boolean exists = file.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String hint = ResourceUtil.getString(context, "network_bad");
        String left = ResourceUtil.getString(context, "exit_dialog_no");
        String right = ResourceUtil.getString(context, "retry_download");

        // Built only once. Later calls reuse the same dialog and its listeners, which keep the
        // context and bean of the first call.
        if (badNetworkDialog == null) {
            badNetworkDialog = new ConfirmDialogHelper.DialogBuilder().setCancelable(true)
                    .setContentLeft(true)
                    .setContent(hint)
                    .setLeftHidden(false)
                    .setLeftText(left)
                    .setRightText(right)
                    .setClickListener(new ConfirmDialogHelper.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (callback != null) {
                                callback.onFailed("dialog_dismiss");
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            boolean connect = DeviceIdUtils.isNetworkConnected(context);
                            if (!connect) {
                                ToastUtil.showToast(context, ResourceUtil.getString(context, "arm_app_not_connect_network"));
                                return;
                            } else {
                                if (!DeviceIdUtils.isWifiConnected(context)) {
                                    showConfirmDialog(context, armBean);
                                    return;
                                }
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            startDownload(context, armBean);
                        }
                    }).show(context);
        }
        if (badNetworkDialog != null) {
            if (!badNetworkDialog.isShowing()) {
                badNetworkDialog.setCanceledOnTouchOutside(false);
                badNetworkDialog.show();
                if (timeoutRunnable != null) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                }
            }
        }
    }

    /**
     * Shows the "version_b64_needed" notice. The right button installs a local APK whose MD5
     * matches, otherwise it opens the default download page. Resource ids are looked up by name in
     * the caller's package.
     */
    public void showCustomDialog(final Context context, final DialogListenerAdapter listener) {
        Log.d(TAG, "showCustomDialog: ");
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int title = resources.getIdentifier("hint", "string", packageName);
        int message = resources.getIdentifier("version_b64_needed", "string", packageName);
        int left = resources.getIdentifier("b64_cancel", "string", packageName);

        final String apkPath = getDownloadStoragePath();
        // checkLocalApkMd5 deletes a file that fails the check, so the button label and the later
        // action agree.
        boolean hasLocalApk = checkLocalApkMd5(context, apkPath);
        int right = resources.getIdentifier(hasLocalApk ? "install" : "b64_download", "string", packageName);

        showNoticeDialog(context, title, message, false, left, right, new DialogListenerAdapter() {
            @Override
            public void onLeftClick() {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }

            @Override
            public void onRightClick() {
                if (hasLocalApk) {
                    ApkUpdateUtils.startInstall(context, new File(apkPath));
                } else {
                    openDefaultDownloadPage(context);
                }
                if (listener != null) {
                    listener.onRightClick();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * The left (ignore) button is hidden when compulsoryUpdate is set. The right button installs a
     * verified local file or opens the download page for the announced version.
     */
    public void showUpdateDialog(final Context context, DialogListenerAdapter listener) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int title = resources.getIdentifier("version_update_title_64", "string", packageName);
        int message = resources.getIdentifier("version_update_messgae_64", "string", packageName);
        int leftIndex = resources.getIdentifier("b64_ignore", "string", packageName);

        final String apkPath = getDownloadStoragePath();
        boolean hasLocalApk = checkLocalApkMd5(context, apkPath);
        int right = resources.getIdentifier(hasLocalApk ? "install" : "b64_download", "string", packageName);

        showNoticeDialog(context, title, message, compulsoryUpdate, leftIndex, right, new DialogListenerAdapter() {
            @Override
            public void onLeftClick() {
                // Ignoring stores the announced version code as the ignored one, which
                // checkNeedUpdate compares against; during a compulsory update the click changes
                // nothing.
                if (!compulsoryUpdate) {//非强制升级
                    int versionCode = PrefsUtil.getSpInt(context, "pl_version_config", "pl_version_code", 0);
                    PrefsUtil.putSpInt(context, "pl_version_config", "pl_ignore_update", versionCode);
                    if (listener != null) {
                        listener.onLeftClick();
                    }
                }
            }

            @Override
            public void onRightClick() {
                if (hasLocalApk) {
                    ApkUpdateUtils.startInstall(context, new File(apkPath));
                } else {
                    openDownloadWebView(context, true);
                }
                if (listener != null) {
                    listener.onRightClick();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * True only when the file exists and its MD5 equals the expected one. A file with no expected
     * MD5, or with a mismatch, is deleted.
     */
    private boolean checkLocalApkMd5(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return false;
        }
        if (TextUtils.isEmpty(fileMd5)) {
            fileMd5 = PrefsUtil.getSpString(context, "pl_version_config", "pl_file_md5", "");
        }
        if (TextUtils.isEmpty(fileMd5)) {
            apkFile.delete();
            return false;
        }
        String md5 = ApkInfoHelper.getInstance().getFileMd5(apkPath);
        if (fileMd5.equals(md5)) {
            return true;
        } else {
            apkFile.delete();
            return false;
        }
    }

    /**
     * An unknown current version (-1) gives false. Equal versions clear the has-new flag, so
     * checkNeedUpdate stops once the update is installed. For example, announced 120 with current
     * 118 gives true.
     */
    private static boolean isNewVersionAvailable(Context context) {
        int versionCode = PrefsUtil.getSpInt(context, "pl_version_config", "pl_version_code", 0);
        int curVersionCode = VersionInfo.getInstance(context).getHelperVersionCode();
        if (curVersionCode == -1) {
            return false;
        }
        if (versionCode == curVersionCode) {
            PrefsUtil.putSpBoolean(context, "pl_version_config", "pl_has_new_version", false);
        }
        return versionCode > curVersionCode;
    }

    /**
     * Needs the has-new flag and a newer announced version. Compulsory updates then return true;
     * others return true unless that version was ignored. For example, announced 120 with ignored
     * 120 gives false, and with ignored 110 gives true. It also loads compulsoryUpdate for
     * showUpdateDialog.
     */
    public static boolean checkNeedUpdate(Context context) {
        //如果没有新版，则不用检查了
        boolean has = PrefsUtil.getSpBoolean(context, "pl_version_config", "pl_has_new_version", false);
        Log.d(TAG, "checkNeedUpdate: hasNewVersion = " + has);
        if (has) {
            //如果新版过期了，则不用检查了
            boolean isNewVersion = isNewVersionAvailable(context);
            Log.d(TAG, "checkNeedUpdate: " + isNewVersion);
            if (isNewVersion) {
                compulsoryUpdate = PrefsUtil.getSpBoolean(context, "pl_version_config", "pl_compulsory_update", false);
                Log.d(TAG, "checkNeedUpdate: mCompulsoryUpdate = " + compulsoryUpdate);
                if (compulsoryUpdate) {
                    return true;
                }
                //是否被忽略
                int versionCode = PrefsUtil.getSpInt(context, "pl_version_config", "pl_version_code", 0);
                int ignoredVersionCode = PrefsUtil.getSpInt(context, "pl_version_config", "pl_ignore_update", 0);
                Log.d(TAG, "versionCode=" + versionCode + "   ignoreVersionCode= " + ignoredVersionCode);
                return versionCode != ignoredVersionCode;
            }
        }
        return false;
    }

    /**
     * Empty base class, so callers override only the events they need.
     */
    public static class DialogListenerAdapter {
        public void onLeftClick() {
        }

        public void onRightClick() {
        }

        public void onCancel() {
        }
    }

    /**
     * Fixed location of the plugin APK in the public Download folder. It is empty when storage is
     * not mounted, which checkLocalApkMd5 treats as no file.
     */
    private String getDownloadStoragePath() {
        String path = "";
        if (("mounted".equals(Environment.getExternalStorageState()))) {
            // If unable to read, check WRITE_EXTERNAL_STORAGE permission
            path = Environment.getExternalStorageDirectory().toString() + "/Download/apk/Multiple_64.apk";
        } else {
            Log.e(TAG, "检查存储权限");
        }
        return path;
    }

    public void setCurrentArmBean(ArmBean bean) {
        currentArmBean = bean;
    }

    /**
     * Stored through setCallback and called by the dialogs and the progress handling; only the
     * last one set receives results.
     */
    public static interface DownloadCallback {
        void onSuccess();

        void onFailed(String info);
    }

    public static interface CheckCallback {
        void onSuccess();

        void onFailed(String info);
    }

    public static interface InstallCallback {
        void onSuccess();

        void onFailed(String info);
    }


    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    private boolean openDefaultDownloadPage(Context context) {
        return openDownloadWebView(context, false);
    }

    public ArmBean getCurrentArmBean() {
        return currentArmBean;
    }

    /**
     * Called on a download failure. It cancels the stall watchdog and, only while a download
     * dialog is open, replaces it with the retry dialog, hosted on the stored activity when one is
     * set.
     */
    public void downloadError(Context context) {
        Log.d(TAG, "downloadError");
        if (staticActivity != null) {
            context = staticActivity;
        }
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
            showTryAgainDialog(context, currentArmBean);
        }
    }

    /**
     * Keeps copies of the fixed package's installed APK; backupApkFile first mirrors data and
     * shared storage. When that APK is not arm64-only, it is copied into missing copies or over
     * older ones. When it is arm64-only and the config forces an update, a hidden download starts
     * over wifi once both copies are older than the configured version.
     */
    public synchronized void checkNeedBackupsWx(final Context context) {
        boolean wxIsArm64 = ArmAppManager.isArmAppInstalled(context, "com.tencent.mm");
        Log.d(TAG, "checkNeedBackupsWx: " + wxIsArm64);
        String innerApkPath = getInnerApkPath(context, "com.tencent.mm");
        final String jarPath = getJarPath(context, "com.tencent.mm");
        File innerApkFile = new File(innerApkPath);
        final File jarFile = new File(jarPath);

        ArmAppManager.backupApkFile(context, innerApkPath, jarPath, "com.tencent.mm");
        if (!wxIsArm64) {//非64位

            boolean innerExists = innerApkFile.exists();
            boolean jarExists = jarFile.exists();
            Log.d(TAG, "checkNeedBackupsWx: " + innerExists + ", " + jarExists);
            String path = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, "com.tencent.mm");
            if (TextUtils.isEmpty(path)) {
                return;
            }

            int wxVersion = ApkInfoHelper.getInstalledVersionCode(context, "com.tencent.mm");
            Log.d(TAG, "checkNeedBackupsWx: " + wxVersion);
            int innerApkVersion = 0;
            if (innerExists) {
                innerApkVersion = ApkInfoHelper.getApkVersionCode(context, innerApkPath);
            }
            int jarVersion = 0;
            if (jarExists) {
                jarVersion = ApkInfoHelper.getApkVersionCode(context, jarPath);
            }

            Log.d(TAG, "checkNeedBackupsWx: " + innerApkVersion + ", " + jarVersion);
            // Neither copy exists, so the installed APK goes into the data slot and to shared
            // storage, each through a .tmp file and a rename. The data version and path are
            // recorded only if that rename succeeded.
            if (!innerExists && !jarExists) {//都不存在
                File tmpInnerFile = new File(innerApkPath + ".tmp");
                if (tmpInnerFile.exists()) {
                    tmpInnerFile.delete();
                }
                FileCopier.copyFile(path, tmpInnerFile.getAbsolutePath());
                boolean renameSuccess = tmpInnerFile.renameTo(innerApkFile);
                if (renameSuccess) {
                    setLastInnerApkVersion(context, "com.tencent.mm", wxVersion);
                    setLastInnerApkPath(context, "com.tencent.mm", innerApkPath);
                }
                if (GlobalConfig.isExternalStorageAvailable(context)) {
                    File tmpSdFile = new File(jarPath + ".tmp");
                    if (tmpSdFile.exists()) {
                        tmpSdFile.delete();
                    }
                    FileCopier.copyFile(path, tmpSdFile.getAbsolutePath());
                    tmpSdFile.renameTo(jarFile);
                }
                reportCacheResult(context, wxVersion);
            } else {//2个至少有一个存在
                // The data copy is older than the installed version, e.g. 7900 against 8000. When
                // its slot folder holds more than one entry, the copy goes to the other slot
                // instead, so the slot in use is not overwritten, and the recorded path then
                // points at the new slot.
                if (innerExists && innerApkVersion > 0 && innerApkVersion < wxVersion) {//data目录存在
                    int fileSize = innerApkFile.getParentFile().listFiles().length;
                    if (fileSize > 1) {//双包
                        String apkPath = innerApkFile.getAbsolutePath();
                        Log.d(TAG, "checkNeedBackupsWx: dataFilePath = " + apkPath);
                        String path1 = getInnerApkPath1(context, "com.tencent.mm");
                        String path2 = getInnerApkPath2(context, "com.tencent.mm");
                        if (TextUtils.equals(apkPath, path1)) {
                            innerApkPath = path2;
                        } else if (TextUtils.equals(apkPath, path2)) {
                            innerApkPath = path1;
                        }
                        innerApkFile = new File(innerApkPath);
                        Log.d(TAG, "checkNeedBackupsWx: innerApkPath = "
                                + innerApkPath + ", " + innerApkFile);
                    }
                    File tmpInnerFile = new File(innerApkPath + ".tmp");
                    if (tmpInnerFile.exists()) {
                        tmpInnerFile.delete();
                    }
                    FileCopier.copyFile(path, tmpInnerFile.getAbsolutePath());
                    boolean renameSuccess = tmpInnerFile.renameTo(innerApkFile);
                    Log.d(TAG, "checkNeedBackupsWx: " + renameSuccess);
                    if (renameSuccess) {
                        setLastInnerApkVersion(context, "com.tencent.mm", wxVersion);
                        setLastInnerApkPath(context, "com.tencent.mm", innerApkPath);
                        reportCacheResult(context, wxVersion);
                    }
                }
                // The shared copy is replaced only when its version is known and older than the
                // installed one.
                if (jarExists && (jarVersion > 0 && jarVersion < wxVersion)) {//sd卡c存在
                    //替换
                    if (GlobalConfig.isExternalStorageAvailable(context)) {
                        File tmpSdFile = new File(jarPath + ".tmp");
                        if (tmpSdFile.exists()) {
                            tmpSdFile.delete();
                        }
                        FileCopier.copyFile(path, tmpSdFile.getAbsolutePath());
                        boolean sdSuccess = tmpSdFile.renameTo(jarFile);
                        Log.d(TAG, "checkNeedBackupsWx: sdcard = " + sdSuccess);
                    }
                }
            }
        } else {//64位need not backups
            final ArmBean armBean = ArmAppManager.findArmBean(context, "com.tencent.mm");
            if (armBean != null) {
                // A forced update needs an existing data copy. The download then starts only if
                // both copies are older than the configured version and wifi is connected.
                if (armBean.isForce()) {//需要更新
                    int jarVersion = ApkInfoHelper.getApkVersionCode(context, getJarPath(context, "com.tencent.mm"));
                    String dataFilePath = getInnerApkPath(context, "com.tencent.mm");
                    File dataFile = new File(dataFilePath);
                    if (!dataFile.exists()) {
                        Log.d(TAG, "checkNeedBackupsWx: local no file,so not update");
                        return;
                    }
                    int dataVersion = ApkInfoHelper.getApkVersionCode(context, dataFilePath);
                    int b64Version = armBean.getVersion();
                    Log.d(TAG, "checkNeedBackupsWx: " + jarVersion + ", " + dataVersion + ", " + b64Version);
                    if (jarVersion < b64Version && dataVersion < b64Version) {
                        boolean network = DeviceIdUtils.isNetworkConnected(context);
                        Log.d(TAG, "checkNeedBackupsWx: networkConnected = " + network);
                        if (!network) {
                            return;
                        } else {
                            boolean wifi = DeviceIdUtils.isWifiConnected(context);
                            Log.d(TAG, "checkNeedBackupsWx: wifiConnected = " + wifi);
                            if (!wifi) {
                                return;
                            }
                        }
                        // Runs on the main thread. The tracker is created with setVisible(false),
                        // and showProgressForDownload sends progress to checkApkUpdateStatus when
                        // isShowUi is false; its finish listener only logs and arms no watchdog.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String apkUrl = armBean.getDownUrl();
                                Log.d(TAG, "checkNeedBackupsWx downloadApkInWebView: url = " + apkUrl);
                                try {
                                    if (GlobalConfig.isExternalStorageAvailable(context)) {
                                        useDataPath = false;
                                    }
                                    if (armDownloads.containsKey(apkUrl)) {
                                        AdTracker armDownload = armDownloads.get(apkUrl);
                                        armDownload.download(false, false, useDataPath);
                                    } else {
                                        AdTracker armDownload = new AdTracker(context);
                                        armDownload.setUrl(apkUrl);
                                        armDownload.setMd5(armBean.getMd5());
                                        armDownload.setFileSize(armBean.getSize());
                                        armDownload.setCheckMd5(true);
                                        armDownload.setVisible(false);
                                        armDownloads.put(apkUrl, armDownload);
                                        armDownload.finishListener = new AdTracker.FinishListener() {
                                            @Override
                                            public void onFinish() {
                                                Log.d(TAG, "checkNeedBackupsWx finish: ");
                                            }
                                        };
                                        setCurrentArmBean(armBean);
                                        armDownload.download(false, false, useDataPath);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Sends a tracking event carrying the cached version as "wxVerCode".
     */
    private static void reportCacheResult(Context context, int version) {
        String extra = ParamBuilder.getInstance().newBuilder().put("wxVerCode", version).build();
        EventTracker.getInstance().newEvent().setMessage("缓存本地apk成功").setAction(81000).setType(1)
                .setExtra(extra)
                .send(context);
    }

    // where the next ARM install was started from (101: a recommended app on the home grid)
    private static int installSource;

    public static void setSource(int source) {
        installSource = source;
        Log.d(TAG, "install source " + source);
    }

    // how the next ARM install runs (0: for an import login)
    private static int installMode;

    public static void setInstallMode(int mode) {
        installMode = mode;
        Log.d(TAG, "install mode " + mode);
    }

    // ABI flags (getArchFlags) recorded per app and space when a clone is installed or started;
    // -1 forgets them. The last value per app is kept as its saved ABI.
    public static void setAppFlag(Context context, String pkg, int uid, int flag) {
        if (pkg == null) {
            return;
        }
        // -1 removes only the per-uid key. The per-package key keeps the last flag written, so
        // getSavedAbi still returns it.
        if (flag == -1) {
            PrefsUtil.removeSp(context, "inner_app", "app_abi_" + pkg + "_" + uid);
        } else {
            PrefsUtil.putSpInt(context, "inner_app", "app_abi_" + pkg + "_" + uid, flag);
            PrefsUtil.putSpInt(context, "inner_app", "app_abi_" + pkg, flag);
        }
    }

    /**
     * 0 when no flag has ever been saved for the package.
     */
    public static int getSavedAbi(Context context, String pkg) {
        return PrefsUtil.getSpInt(context, "inner_app", "app_abi_" + pkg, 0);
    }

    // "dont_check" for the next request to a companion engine; it is consumed by that request
    private static boolean dontCheck;

    public static boolean isDontCheck() {
        return dontCheck;
    }

    public static void setDontCheck(boolean check) {
        dontCheck = check;
    }
}
