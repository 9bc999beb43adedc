/*
 * Static helpers and one lazily created instance that support running apps in separate spaces
 * hosted by engine packages. They read the main engine name (ext_app_info "pkg") and the extra
 * engines (ext_pay_app_info "more_pkgs") from preferences through PrefsUtil, count the slots each
 * engine uses, and pick the engine an app is added to. Icon code renders app icons and numbered
 * badges into bitmaps, kept in an LruCache or a HashMap. Shortcut code builds launcher shortcuts
 * from those icons and checks for them through ShortcutManager or the launcher's favorites
 * provider. Other helpers locate installed apk files, import login-helper apps into a space
 * through PlatformSdk and PluginManager, parse ps output to find or kill processes, and build
 * device parameter strings. Instance methods read appContext, which stays null until setContext or
 * a set*Activity method has run, so one of those calls must come first.
 */
package com.mibelor.maid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.main.CacheWriter;
import com.mibelor.maid.main.DefaultComponent;
import com.mibelor.maid.main.DensityUtil;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.ExtDoneReceiver;
import com.mibelor.maid.main.LogUtil;
import com.mibelor.maid.main.LoginActivity2;
import com.mibelor.maid.main.PlatformGameActivity;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.PrefsStore;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.ThreadPoolUtil;
import com.mibelor.maid.main.TrialDialogHelper;
import com.mibelor.maid.main.SyncInfoUtil;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.VipPayActivity;
import com.mibelor.maid.core.AliWebViewActivity;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.SlideOutActivity;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.util.PayCheckUtil;
import com.galtenor.kxqp.repository.IconCache;
import com.galtenor.kxqp.ui.InitialData;

import dalvik.system.DexFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Static methods take a Context on every call and share only the static fields below. Instance
 * methods run on the getInstance singleton and most of them read appContext, which is set only by
 * setContext, setShortcutActivity, setPlatformGameActivity or setPayDialogActivity.
 */
public class ApkInfoHelper {
    private static final String TAG = "GameUtil";

    /**
     * Result of isSpecialScreenDevice. It is valid only once deviceCodeChecked is no longer -1.
     */
    private static boolean deviceFlagCached;
    /**
     * Side length in pixels for cached app icons. It stays 0 until the Context overload of
     * getCachedIcon resolves it from the main_app_icon_size dimension, falling back to 168; after
     * that every caller reuses the same value.
     */
    private static int defaultIconSize;
    /**
     * Built lazily by getIconCache. It holds app icons under "<package>_<userID>" and
     * makeNumberedIcon badges under the plain number, e.g. "7", so both kinds share one memory
     * budget and evict each other.
     */
    private static LruCache<String, Bitmap> iconCache;
    /**
     * Reset to null by clearCachedView, which resetIconCache also calls.
     */
    private static View cachedView;
    /**
     * Lock object for initPlugin. Two threads calling it at once cannot both run PluginManager
     * init and start; whichever enters second sees pluginLoaded already set if the first
     * succeeded.
     */
    public static final Object syncLock = new Object();
    /**
     * Directory names under gameplugins that isNewUser does not count as apps the user added. Any
     * other dotted directory name there makes the user count as existing.
     */
    private static final String[] ignoredPackages = {"com.xiaomi.gamecenter.sdk.service", "com.meizu.gamecenter.service",
            "com.huawei.hwid", "com.google.android.gsf", "com.google.android.gms", "com.google.android.gsf.login",
            "com.google.android.backuptransport", "com.google.android.backup",
            "com.google.android.gms.policy_sidecar_o", "com.google.android.instantapps.supervisor"};
     /**
      * When checkAndImportLoginSdk runs with launchCmd for an app named here, it also adds the
      * game entry that VersionManager offers for the package imported into every space just
      * before.
      */
     public static final String[] pluginPackages = {"com.wolf.plugin"};
        /**
         * The packages initGoogleApps tries to import into a space. The ones that import
         * successfully are appended to the comma-separated record under google_play_all.
         */
        public static final String[] wearablePackages = {"com.google.android.wearable.app",
                "com.google.android.wearable.app.cn", "com.google.android.play.games", "com.android.vending"};
        /**
         * Read only by isInWhiteList. A package listed here, or a null name, makes hasGmsMetaData
         * return false without reading the app's meta-data.
         */
        public static final String[] chatAppPackages = {"com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqqi",
                "com.tencent.qqlite", "com.immomo.momo", "com.taobao.taobao", "com.smile.gifmaker",
                "com.anansimobile.city_ar", "com.mobike.mobikeapp", "com.soft.blued", "com.sdu.didi.psnger",
                "com.p1.mobile.putong", "com.whatsapp", "com.taobao.qianniu", "com.lingchat.lc",
                "com.baidu.netdisk", "com.qiyi.video", "com.sdu.didi.gsui","com.alibaba.android.rimet",
                "jp.naver.line.android","com.ztgame.bob","com.facebook.katana","com.yuedong.sport"
                ,"com.tvmining.yao8"};
        public static final String[] zukModels = {"ZUK Z2131"};
        /**
         * Device models matched by createShortcutInternal. On these models the label becomes
         * "<name> <uid+1>" instead of having carriage returns inserted.
         */
        public  static final List<String> zukModelList = Arrays.asList(zukModels);
        /**
         * Parallel to loginSdkPackages: entry k holds the activity, or "|"-separated alternatives,
         * that an app must declare for hasLoginSdk(k) to pass. Entries starting with '.' are
         * relative. hasLoginSdk prefixes entries 3 and 5 with the app's package, and
         * activityExistsExe expands any remaining leading dot.
         */
        public static final String[] loginActivities = {"com.facebook.FacebookActivity",
                "com.twitter.sdk.android.core.identity.OAuthActivity",
                "com.evernote.client.android.login.EvernoteLoginActivity",
                ".wxapi.WXEntryActivity|.wxapi.WXPayEntryActivity", "com.tencent.tauth.AuthActivity",
                ".ResultActivity", "com.weibo.game.sdk.core.SinaGameSDKActivity"};
        /**
         * Same order and length (seven) as loginActivities. checkAndImportLoginSdk imports
         * loginSdkPackages[k] into the space when the app passes hasLoginSdk(k).
         */
        public static final String[] loginSdkPackages = {"com.facebook.katana", "com.twitter.android",
                "com.evernote", "com.tencent.mm", "com.tencent.mobileqq", "com.taobao.taobao",
                "com.sina.weibo"};
        /**
         * The seven loginSdkPackages followed by the four wearablePackages, eleven entries in all.
         */
        public static final String[] loginAndWearPackages = {"com.facebook.katana", "com.twitter.android",
                "com.evernote", "com.tencent.mm", "com.tencent.mobileqq", "com.taobao.taobao",
                "com.sina.weibo", "com.google.android.wearable.app", "com.google.android.wearable.app.cn",
                "com.google.android.play.games", "com.android.vending"};
    /**
     * Four packages. getMultiEnginePackage reads them by index, indexOfMultiEnginePackage finds
     * the index of a name, and getMultiEngineCount returns the length.
     */
    private static final String[] multiEnginePackages = {"com.tencent.mm", "com.tencent.mobileqq",
            "com.facebook.katana", "com.whatsapp"};
    /**
     * Names returned by getAliasName for indexes 0 to 3.
     */
    private static final String[] multiEngineProviders = {"com.mibelor.maid.icg52ewf.qpc26qk31ghbn",
            "com.mibelor.maid.icg52ewf.nhs53vo00ruol", "com.mibelor.maid.icg52ewf.ftp66pr99jgsd",
            "com.mibelor.maid.icg52ewf.oir69fd74ciau"};

    /**
     * Created on the first getInstance call. It is public, so code that reads the field directly
     * sees null before then.
     */
    public static ApkInfoHelper instance = null;
    /**
     * Badge cache of createOutlinedBadgeIcon, keyed by the number drawn. It has no size bound and
     * is emptied only by resetIconCache.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Set true by initPlugin once PluginManager reports that it is loaded. setPluginLoaded can
     * clear it, and isPluginLoaded reads it.
     */
    public static boolean pluginLoaded = false;
    /**
     * Maps a permission name to the authorities of installed providers that require it for read or
     * write. It is filled on the first getAuthoritiesByPermission call and reused while non-empty,
     * so providers installed later are not seen.
     */
    private static Map<String, List<String>> providerAuthorities = new HashMap<>();
    /**
     * Holds only packages flagged true. setPackageFlag with false removes the entry, so
     * isPackageFlagged treats a missing key as false.
     */
    private static Map<String, Boolean> packageFlags = null;
    /**
     * Set by registerExtReceiver before it registers on the application context. While non-null,
     * later calls register nothing.
     */
    private static ExtDoneReceiver extReceiver = null;
    /**
     * -1 until isSpecialScreenDevice has computed deviceFlagCached, then 1 for the rest of the
     * process.
     */
    private static int deviceCodeChecked = -1;
    /**
     * sendMessage tries handlerA first, then handlerB, then handlerC, and posts to the first one
     * that is set.
     */
    private PlatformGameActivity handlerC;
    private ShortcutActivity handlerB;
    private PayDialogActivity handlerA;
    /**
     * Application context taken from setContext. Instance methods such as getUqid, mergeBitmap,
     * createShortcutInternal, copyInstalledApk and getInstalledApkPath dereference it.
     */
    private Context appContext;
    private String savedName;
    private String savedPath;
    private boolean savedFlag;
    /**
     * The VersionManager singleton. setContext calls its init, and the shortcut, game-list,
     * resource-path and apk-path calls in this class go through it.
     */
    private VersionManager shortcutHelper;


    /**
     * Private, so instances come only from getInstance.
     */
    private ApkInfoHelper() {
        handlerC = null;
        handlerB = null;
        handlerA = null;
        appContext = null;
        savedName = null;
        savedPath = null;
        savedFlag = false;
        // Only the reference is taken here; VersionManager receives a context later, through
        // setContext.
        shortcutHelper = VersionManager.getInstance();
    }


    /**
     * Always false, which also makes isReportEnabled always true.
     */
    public static boolean isDisabledDevice(Context context) {
        return false;
    }

    public static boolean isDefaultDevice(Context context) {
        Log.d(TAG, "checkIsDefault: start");
        int code = GlobalConfig.getDeviceCode(context);
        // True for eight literal device codes returned by GlobalConfig. Any other code, including
        // a default, gives false.
        boolean reslut = (code == 73 || code == 81 || code == 82 || code == 83 || code == 84 || code == 85
                || code == 91 || code == 92);
        Log.d(TAG, "checkIsDefault: end = " + reslut);
        return reslut;
    }

    public static boolean isVersion92Device(Context context) {
        return GlobalConfig.getDeviceCode(context) == 92;
    }

    /**
     * Opens the stored dlink URL in AliWebViewActivity, passing the isNewVersion flag from
     * PrefsStore as check_version. If no dlink is stored, nothing starts.
     */
    public static void startDlinkActivity(Context context) {
        String dlink = PrefsUtil.getString(context, "ext_app_info", "dlink", "");
        Boolean checkVersion = PrefsStore.getInstance(context).getBoolean("isNewVersion", false);
        if (!TextUtils.isEmpty(dlink)) {
            Intent intent = new Intent(context, AliWebViewActivity.class);
            // The explicit class already names the activity; setting the package also keeps the
            // intent inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("click_url", dlink);
            intent.putExtra("check_version", checkVersion);
            context.startActivity(intent);
        }
    }

    /**
     * 获取已安装的多开引擎包名列表
     */
    public static ArrayList<String> getMultiEnginePkgList(Context context) {
        // Passing true means only engines that are installed on the device are returned, as
        // getMultiEngineArray checks with isAppInstalled.
        return getMultiEnginePkgs(context, true);
    }

    /**
     * 引擎包名未配置时，在后台安排试用弹窗并记录多开登录标记
     */
    public static void popTrialDialog(final Context context) {
        String ffPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        // A non-empty main engine name means an engine is already configured; then no trial is
        // scheduled and the login_multi flag is left untouched.
        if (!TextUtils.isEmpty(ffPkg)) {
            return;
        }
        ThreadPoolUtil.runInBackground(new Runnable() {
            @Override
            public void run() {

                // The singleton is initialised with this context before scheduling, on the
                // background thread.
                VersionManager vm = VersionManager.getInstance();
                vm.init(context);
                Log.d(TAG, "onClickRight: popTrialDialog");
                vm.scheduleTrialDialog(6000, 6000);
                // Written on the background thread after scheduling, before the main-thread check
                // below runs.
                PrefsUtil.putBoolean(context, "ext_app_info", "login_multi", true);
                // an offered trial is granted, and its dialog shown on the caller's screen
                ThreadPoolUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // checkAndGrantMultiFree is evaluated first, so the grant step runs even
                        // when context is not an Activity. The dialog is then shown only on an
                        // Activity context.
                        if (TrialDialogHelper.checkAndGrantMultiFree(context) && context instanceof Activity) {
                            // Both buttons only dismiss the dialog; no other action follows either
                            // choice.
                            TrialDialogHelper.getInstance().showVipDialog(context, new ConfirmDialogHelper.ClickListener() {
                                @Override
                                public void onClickLeft(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onClickRight(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }, null);
                        }
                    }
                });
            }

        });

    }

    /**
     * Passes report=false, which makes reportAppAndSpaceCount skip its interval check and send
     * every time.
     */
    public static void reportAppInfo(final Context context) {
        reportAppAndSpaceCount(context, false);
    }

    public static int getOldVersion(Context context) {
        int oldVersion = VersionUtil.getOldVersion(context);
        Log.d(TAG, "getOldVersion: " + oldVersion);
        return oldVersion;
    }

    /**
     * Copies hello.xml, extractInfo.xml and ext_app_info.xml from the app's shared_prefs directory
     * into its files directory, file by file. A file is copied only when the source exists and its
     * size differs from the copy already there.
     */
    public static void copySharedPrefs(Context context) {
        if (context == null){
            return;
        }
        File path = context.getFilesDir();
        if (path == null){
            return;
        }
        StringBuffer filePathBuf;
        String filePath = path.toString();
        filePathBuf = new StringBuffer(filePath);
        // getFilesDir is "<data dir>/files"; cutting at the last '/' gives the data directory,
        // e.g. /data/data/p/files -> /data/data/p, under which shared_prefs lives.
        String filePathNew = filePathBuf.substring(0, filePathBuf.lastIndexOf("/")).toString();
        String[] filesPath = new String[3];
        String[] filesPathNew = new String[3];
        filesPath[0] = filePathNew + "/shared_prefs/hello.xml";
        filesPath[1] = filePathNew + "/shared_prefs/extractInfo.xml";
        filesPath[2] = filePathNew + "/shared_prefs/ext_app_info.xml";

        filesPathNew[0] = filePath + "/hello.xml";
        filesPathNew[1] = filePath + "/extractInfo.xml";
        filesPathNew[2] = filePath + "/ext_app_info.xml";
        String domainFile = filePath + "/hello.xml";
        for (int i = 0; i < filesPath.length; i++) {
            boolean isFileChange = false;
            // File.length() is 0 for a file that does not exist, so a missing target differs from
            // any non-empty source, and that source is copied.
            if (new File(filesPath[i]).exists()) {
                if(new File(filesPath[i]).length() != new File(filesPathNew[i]).length()){
                    isFileChange = true;
                }
            }else {
                continue;
            }
            if(!isFileChange){
                continue;
            }
            boolean needTempFile = false;
            String oldFile = filesPathNew[i];
            // 目标文件已存在时先复制到临时文件，再重命名覆盖
            if (new File(filesPathNew[i]).exists()) {
                    // When the target exists, the copy goes to "<name>.tmp" and is then renamed
                    // over it. If the copy throws, the old target stays as it was.
                    oldFile = oldFile + ".tmp";
                    needTempFile = true;
            }
            try {
                File from = new File(filesPath[i]);
                File to = new File(oldFile);
                // copyFile is an instance method, hence the singleton. It returns at once if both
                // paths are equal.
                ApkInfoHelper.getInstance().copyFile(from, to);
                if(needTempFile){
                    // Strips the suffix to get the real target, e.g. files/hello.xml.tmp ->
                    // files/hello.xml.
                    String newFileName = oldFile.substring(0,oldFile.lastIndexOf(".tmp"));
                    File tempFile = new File(newFileName);
                    to.renameTo(tempFile);
                }
            }catch (Exception e){
                Log.d(TAG, "copy  shared_prefs error");
                e.printStackTrace();
            }
        }

    }

    /**
     * 在 ps 输出中查找本应用主进程所在行，返回该行第一列
     */
    private String findMainProcessUser(Context context) {

        Process process = null;
        BufferedReader reader = null;

        String result = null;
        try {
            // Runs ps through the shell. Each line is split on single spaces, so runs of spaces
            // produce empty tokens, which the loop below skips by scanning backwards for the last
            // non-empty one.
            process = Runtime.getRuntime().exec("/system/bin/sh -c ps");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] allList = line.split(" ");
                // A line is only a candidate when it contains the package name somewhere. It
                // counts as the main process only when its last non-empty token equals the package
                // exactly, so "<pkg>:x" helper processes are excluded.
                if (line.indexOf(context.getPackageName()) >= 0) {
                    if (allList.length > 0) {
                        String name = null;
                        for (int i = allList.length - 1; i >= 0; i--) {
                            if (allList[i] != null) {
                                name = allList[i].replaceAll(" ", "");
                                if (name.length() > 0) {
                                    break;
                                }
                            }
                        }
                        if (name != null && name.equals(context.getPackageName())) {
                            // The first token is the user column of ps; e.g. "u0_a123  4567 ...
                            // com.x.y" yields "u0_a123". getProcessPid and killProcessTree compare
                            // other lines against this value.
                            result = allList[0];
                            result = result.replaceAll(" ", "");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Sum of the main engine's ccnt and each installed extra engine's "<pkg>_ccnt", all defaulting
     * to 0; e.g. main 3, two extra engines 2 and 0, gives 5.
     */
    public static int getTotalCurrentCountInEngines(Context context) {
        int ignoreCount = PrefsUtil.getInt(context, "ext_app_info", "ccnt", 0);
        Log.d(TAG, "getTotalCurrentCountInEngines:0 count=" + ignoreCount);
        // Only installed extra engines are added, because getMultiEnginePkgList asks
        // getMultiEngineArray to check installation.
        ArrayList<String> list = ApkInfoHelper.getMultiEnginePkgList(context);
        for (String multiEnginePkg : list) {
            ignoreCount += PrefsUtil.getInt(context, "ext_pay_app_info", multiEnginePkg + "_ccnt", 0);
            Log.d(TAG, "getTotalCurrentCountInEngines: count=" + ignoreCount);
        }
        return ignoreCount;
    }

    /**
     * Adds 0.5 before the int cast so the result rounds to the nearest pixel instead of
     * truncating; e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float f) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (f * scale + 0.5f);

    }

    /**
     * Returns -1 for an empty or missing path. For a file that is not a readable apk,
     * getPackageArchiveInfo returns null, the field read throws, and the catch leaves the result
     * at 0.
     */
    public static int getApkVersionCode(Context context, String apkPath) {
        int version = 0;
        PackageInfo pi = null;
        if (TextUtils.isEmpty(apkPath)) {
            return -1;
        }
        if (!(new File(apkPath).exists())) {
            return -1;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageArchiveInfo(apkPath, 0);
            version = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

     /**
      * The stored list is ';'-separated entries of the form "<package>_<suffix>". This counts the
      * entries whose part before the last '_' equals packageName. For example,
      * "a.b_1;a.b_2;c.d_1" with "a.b" gives 2. Each non-empty entry is expected to contain '_'.
      * The main engine's list lives under ext_app_info; every other engine's list lives under
      * ext_pay_app_info with the engine package appended to the key.
      */
     public static int getPkgInEngineSpaceCounts(Context context, String packageName, String engine) {
        Log.d(TAG, "getPkgInEngineSpaceCounts: pkg=" + packageName + ", enginePkg=" + engine);
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        // The main engine keeps its list under ext_app_info "multi_user_pkgs". Any other engine
        // name, including an unknown one, reads "multi_user_pkgs_<engine>" from ext_pay_app_info.
        String spPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        String currentCountString;
        if (TextUtils.equals(spPkg, engine)) {
            currentCountString = PrefsUtil.getString(context, "ext_app_info", "multi_user_pkgs", "");
        } else {
            currentCountString = PrefsUtil.getString(context,
                    "ext_pay_app_info", "multi_user_pkgs_" + engine, "");
        }
        int count = 0;
        if (currentCountString != null && !TextUtils.isEmpty(currentCountString)) {
            String[] pkgs = currentCountString.split(";");
            for (int i = 0; i < pkgs.length; i++) {
                if (!TextUtils.isEmpty(pkgs[i])) {
                    // Package names may themselves contain '_', and cutting at the last one keeps
                    // them whole; e.g. "a_b.c_2" -> "a_b.c".
                    String substring = pkgs[i].substring(0, pkgs[i].lastIndexOf("_"));
                    if (TextUtils.equals(substring, packageName)) {
                        count++;
                    }
                }
            }
        }
        Log.d(TAG, "getPkgInEngineSpaceCounts: count=" + count);
        return count;
    }

    /**
     * Quota per engine (cnt, default 10) times the number of engines counted. With isNeedLogin,
     * only installed extra engines that fail PayCheckUtil.isEngineValid are counted; otherwise
     * every installed extra engine is. The main engine adds one when installed. E.g. cnt 10, two
     * extra engines of which one is valid, login needed, main installed: 10 * (1 + 1) = 20.
     */
    public static int getTotalSpaceCount(Context context, boolean isNeedLogin) {
        // 原有引擎的空间配额
        int currentTotalSpace = PrefsUtil.getInt(context, "ext_app_info", "cnt", 10);

        ArrayList<String> enginePkgs = ApkInfoHelper.getMultiEnginePkgList(context);
        int multiTotalSpace = 0;
        if (isNeedLogin) {
            for (String pkg : enginePkgs) {
                boolean isValid = PayCheckUtil.isEngineValid(context, pkg);
                if (!isValid) {
                    multiTotalSpace++;
                }
            }
        } else {
            multiTotalSpace = enginePkgs.size();
        }

        // With no main engine stored, the empty name does not match an installed package, so
        // nothing is added for it.
        if (ApkInfoHelper.isAppInstalled(context,PrefsUtil.getString(context,
                "ext_app_info", "pkg", ""))) {
            multiTotalSpace++;
        }
        int sum = currentTotalSpace * multiTotalSpace;
        return sum;
    }

    /**
     * Free bytes on the volume holding the file. On API 8 and below it is computed from StatFs;
     * later it is File.getFreeSpace of the directory itself, or of a file's parent directory.
     */
    public static long getFreeSpace(File file) {
        if (Build.VERSION.SDK_INT <= 8) {
            StatFs statfs = new StatFs(file.getPath());
            // Both factors are widened to long before multiplying; e.g. 4096-byte blocks times
            // 1,000,000 blocks is about 4.1e9, which would not fit in an int.
            long blockSize = (long) statfs.getBlockSize();
            long availableBlocks = (long) statfs.getAvailableBlocks();
            return blockSize * availableBlocks;
        } else {
            File parentFile = file.isDirectory() ? file : file.getParentFile();
            return parentFile.getFreeSpace();
        }
    }

    public static long getFreeSpace(String path) {
        if (Build.VERSION.SDK_INT <= 8) {
            StatFs statfs = new StatFs(path);
            long blockSize = (long) statfs.getBlockSize();
            long availableBlocks = (long) statfs.getAvailableBlocks();
            return blockSize * availableBlocks;
        } else {
            // A path that does not exist is not a directory, so its parent is measured; the parent
            // has to exist for a useful result.
            File parentFile = new File(path);
            parentFile = parentFile.isDirectory() ? parentFile : parentFile.getParentFile();
            return parentFile.getFreeSpace();
        }
    }

    public static Bitmap getCachedIcon(Context context, Drawable drawable, String packageName, int userID) {
        // Resolved once per process. The dimension, when the resource exists, is converted to
        // pixels by getDimension and truncated. A missing resource or a null context leaves the
        // 168-pixel fallback.
        if (defaultIconSize == 0) {
            if (context != null) {
                int id = DefaultComponent.getDimenId(context, "main_app_icon_size");
                if (id > 0) {
                    defaultIconSize = (int) context.getResources().getDimension(id);
                }
            }
            if (defaultIconSize == 0) {
                defaultIconSize = 168;
            }
        }

        return getCachedIcon(drawable, packageName, userID, defaultIconSize);
    }

    /**
     * 生成带红色数字角标的图标，按数字缓存
     */
    public static Bitmap makeNumberedIcon(Bitmap origin, int icon, Context context) {
        // Creates iconCache if needed. Badges share it with app icons and are keyed by the plain
        // number, e.g. "7"; they do not collide with "<package>_<uid>" keys, which always contain
        // '_'.
        getIconCache();
        Bitmap bitmap = iconCache.get(String.valueOf(icon));
        if (bitmap != null) {
            return bitmap;
        }

        // 72 px remains the icon size if the app_icon_size dimension cannot be read.
        int iconSize = 72;
        try {
            iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        } catch (Exception e) {

        }

        int targetWidth = iconSize;
        int targetHeight = iconSize;
        bitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Badge geometry scales with the icon: offset = iconSize*64/432 in integer division, used
        // as the circle radius, and offsetY = iconSize*64*0.375/432 as the margin. For iconSize
        // 96: 6144/432 = 14, offsetY = 5.33, so the red circle of radius 14 is centred at (76.67,
        // 19.33).
        int size = iconSize * 64;
        float offset = size / 432;
        float offsetY = size * 0.375f / 432;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(Color.RED);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(iconSize - offset - offsetY, offsetY + offset
                , offset, textPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(offset * 3.0f / 2);
        float offsetx = offset / 2;
        float offsety = offset / 2;
        String sNumber = String.valueOf(icon);
        // Text size and origin depend on the digit count: 1.5*offset for one digit, 1.2 for two,
        // 0.9 for three. From 1000 up, "..." is drawn at the initial 1.5*offset size. Negative
        // numbers take the one-digit branch. For iconSize 96 and a single digit, the origin is x =
        // 96 - 24.93 = 71.07, baseline y = 26.33.
        if (icon < 10) {
            offsetx = offsetY + offset + offset * 2 / 5;
            offsety = offsetY + offset + offset / 2;
        } else if (icon < 100) {
            offsetx = offsetY + offset + offset * 7 / 10;
            offsety = offsetY + offset + offset * 2 / 5;
            textPaint.setTextSize(offset * 6.0f / 5);
        } else if (icon < 1000) {
            offsetx = offsetY + offset + offset * 4 / 5;
            offsety = offsetY + offset + offset * 1 / 3;
            textPaint.setTextSize(offset * 9.0f / 10);
        } else {
            sNumber = "...";
            offsetx = offsetY + offset + offset * 6 / 10;
            offsety = offsetY + offset + offset * 2 / 10;
        }

        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The x position is measured back from the right edge, and offsety is the text baseline,
        // not its top.
        canvas.drawText(sNumber, iconSize - offsetx, offsety,
                textPaint);

        // The same Bitmap instance is handed to every caller asking for this number, so callers
        // must not draw on it or recycle it.
        iconCache.put(String.valueOf(icon), bitmap);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable gives back its own backing bitmap, not a copy, so the result is shared
        // with the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size reports -1, e.g. a plain colour drawable, and then
        // gives null. Others are rendered at their intrinsic size into a new ARGB_8888 bitmap.
        if (width < 0 || height < 0) {
            return null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Produces an n x n bitmap with rounded corners, or null for a null drawable, n <= 0, or a
     * drawable with no intrinsic size.
     */
    public static Bitmap createRoundedIcon(Drawable drawable, int n) {
        if (drawable == null || n <= 0) {
            return null;
        }

        final Drawable iconDrawable = drawable;
        Bitmap bitmap = null;

        Bitmap target;
        if (iconDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) iconDrawable;
            if (bitmapDrawable.getBitmap() != null) {
                target = bitmapDrawable.getBitmap();
            } else {
                target = drawableToBitmap(iconDrawable);
            }
        } else {
            target = drawableToBitmap(iconDrawable);
        }

        if (target == null) {
            return null;
        }

        //计算缩放比例
        Matrix matrix = new Matrix();
        int width = target.getWidth();
        int height = target.getHeight();
        if (width < 0 || height < 0) {
            return null;
        }

        float scale = 1.0f;
        // The source is scaled down by n/width only when it is wider than n; it is never scaled up
        // here, and the height uses the same factor. E.g. 192x192 with n = 168 gives a scale of
        // 0.875 and a 168x168 bitmap.
        if (n < width) {
            scale = 1.0f * n / width;
        }

        matrix.postScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(target, 0, 0, width, height, matrix, true);
        Rect rect = new Rect(0, 0, n, n);
        bitmap = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The canvas is cleared to transparent and a rounded rectangle with corner radius n/10 is
        // painted (integer division, e.g. 168 -> 16). The colour only has to be opaque, because of
        // the SRC_IN step that follows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        RectF rectF = new RectF(rect);
        float round = (float) (n / 10);
        canvas.drawRoundRect(rectF, round, round, paint);

        // SRC_IN keeps the icon's pixels only where the rectangle was painted, which clips the
        // icon to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        final Rect src = new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight());
        // The whole scaled bitmap is stretched into the n x n rect. A 100x50 source with n = 168
        // is therefore not scaled above but ends up 168x168, with its aspect ratio changed.
        canvas.drawBitmap(resizeBmp, src, rect, paint);

        return bitmap;
    }

    public static Bitmap getCachedIcon(Drawable drawable, String packageName, int userID) {
        // Uses 168 when defaultIconSize is still unresolved but, unlike the Context overload, does
        // not store it.
        int size = defaultIconSize == 0 ? 168 : defaultIconSize;
        return getCachedIcon(drawable, packageName, userID, size);
    }

    /**
     * The cache key is "<package>_<userID>", so the same package gets a separate icon in each
     * space. The first size stored for a key wins: a later call with another newSize gets the
     * cached bitmap at its original size.
     */
    public static Bitmap getCachedIcon(Drawable drawable, String packageName, int userID, int newSize) {
        if (drawable == null) {
            return null;
        }

        getIconCache();

        if (packageName != null) {
            Bitmap bitmap = iconCache.get(packageName + "_" + userID);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // A cache miss renders a new rounded icon. A null result, e.g. for a drawable with no
        // intrinsic size, is not cached, so the next call tries again.
        Bitmap bitmap = createRoundedIcon(drawable, newSize);
        if (bitmap != null) {
            iconCache.put(packageName + "_" + userID, bitmap);
        }

        return bitmap;
    }

    public static BitmapDrawable toBitmapDrawable(Drawable drawable, Context context) {
        // A drawable that drawableToBitmap cannot convert yields a BitmapDrawable wrapping null.
        Bitmap bitmap = drawableToBitmap(drawable);
        return new BitmapDrawable(context.getResources(), bitmap);
    }


    public static Drawable scaleDrawable(Drawable oldDrawable, int width, int height) {
        // Renders at the intrinsic size, then scales each axis on its own, so the result takes the
        // requested size and aspect ratio; e.g. 48x48 to 96x72 scales by 2.0 and 1.5.
        int oldWidth = oldDrawable.getIntrinsicWidth();
        int oldHeight = oldDrawable.getIntrinsicHeight();
        Bitmap oldBmpSet = createBitmapFromDrawable(oldDrawable);
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / (float) oldWidth,
                (float) height / (float) oldHeight);
        Bitmap newBmp = Bitmap.createBitmap(oldBmpSet, 0, 0, oldWidth,
                oldHeight, matrix, true);
        return new BitmapDrawable(newBmp);
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority is "<own package>.fileprovider". FileProvider only resolves files under
        // paths configured for a provider declared with that authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Bundle callProvider(Context context, String method, String packageName, Intent paramsIntent) {
        // Fire-and-forget form: the call runs in the background and this always returns null.
        return callProvider(context, method, packageName, paramsIntent, false);
    }

    /**
     * 调用引擎的 MultiContentProvider；isWaitBundle 为 false 时在后台执行并返回 null
     */
    public static Bundle callProvider(final Context context, final String method, final String packageName, final Intent intent, boolean isWaitBundle) {
        Log.d(TAG, "getInfo: " + packageName);
        // With isWaitBundle false, the call runs on ThreadPoolUtil's async executor, and an empty
        // package name is dropped there. With true, the caller's thread blocks on the provider
        // call and gets its Bundle, or null.
        if (!isWaitBundle) {
            ThreadPoolUtil.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    ApkInfoHelper.callProviderSync(context, packageName, method, intent);
                }
            });
        } else {
            return callProviderSync(context, packageName, method, intent);
        }
        return null;
    }

    public static ApkInfoHelper getInstance() {
        // The new instance starts with appContext null. setContext, or one of the set*Activity
        // methods, has to run before any instance method that reads it.
        if (instance == null) {
            instance = new ApkInfoHelper();
        }
        return instance;
    }

    public static String getMultiEnginePackage(int index) {
        // Returns null for any index outside 0..3.
        if (index >= 0 && index < multiEnginePackages.length) {
            return multiEnginePackages[index];
        }
        return null;
    }

    /**
     * Returns the larger of the version stored under key in the "platform" preferences and the int
     * meta-data packageKey, as a string. When the meta-data wins, it is saved as
     * "current_<gn>_version". E.g. stored "5" and meta-data 7 give "7", which is saved; stored "9"
     * and meta-data 7 give "9" unchanged.
     */
    public static String getCurrentVersionByKey(Context context, String gn, String key, String packageKey) {
        Log.v(TAG, "getCurrentVersionByKey : " + gn + "\t" + key + "\t" + packageKey);
        String configVersion;
        String result = "-1";
        try {
            String sharedPreferencesName = "platform";
            int sdk = Build.VERSION.SDK_INT;
            // 0 is MODE_PRIVATE on releases before API 11. From 11, MODE_MULTI_PROCESS makes the
            // file be reread when other processes of the app have changed it.
            SharedPreferences pref = context.getSharedPreferences(sharedPreferencesName, sdk < 11 ? 0 : Context.MODE_MULTI_PROCESS);

            result = pref.getString(key, "-1");
            // A stored value below 1, including the "-1" default, counts as nothing stored. A
            // non-numeric stored value makes parseInt throw, and the catch then returns that
            // string as it is.
            if (Integer.parseInt(result) > 0) {
                // 缓存版本低于 meta-data 中配置的版本时，以配置版本为准并更新缓存
                int currentVersion = Integer.parseInt(result);
                configVersion = String.valueOf(ApkInfoHelper.getMetaDataInt(context, packageKey));
                if (currentVersion < Integer.parseInt(configVersion)) {
                    result = configVersion;
                    // getCurrentVersion passes key "current_<channel>_version" and gn = channel,
                    // so this write updates the same entry that was read.
                    ApkInfoHelper.saveVersionToFileByKey(context, result, gn);
                }
                return result;
            }
            // With nothing stored, the meta-data value is returned and saved even when it is -1
            // because the meta-data key is missing.
            result = String.valueOf(ApkInfoHelper.getMetaDataInt(context, packageKey));
            ApkInfoHelper.saveVersionToFileByKey(context, result, gn);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String addToMultiPkg(Context context, String packageName, boolean needInstall) {
        // Defaults needVersionCheck to true, so an engine that passes PayCheckUtil.isEngineValid
        // is preferred.
        return addToMultiPkg(context, packageName, needInstall, true);
    }

    /**
     * Chooses the engine to add packageName to. Candidates are the main engine, then the extra
     * engines in ascending engine index. An installed candidate qualifies when both its used slots
     * and this package's copies in it are below cnt (default 10). An uninstalled one qualifies
     * only when needInstall is false. E.g. cnt 10, main engine holding 10 apps, one extra engine
     * holding 4 with one copy of this package: main fails since 10 < 10 is false, and the extra
     * engine is returned.
     */
    public static String addToMultiPkg(Context context, String packageName, boolean needInstall, boolean needVersionCheck) {
        String extPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        ArrayList<String> resultList = new ArrayList<>();
        resultList.add(extPkg);
        ArrayList<String> multiEnginePkgs = ApkInfoHelper.getMultiEnginePkgs(context, needInstall);
        // With no extra engines configured, or none installed when needInstall is true, the main
        // engine name is returned with no slot or validity checks; it can be "".
        if (multiEnginePkgs.size() == 0) {
            return extPkg;
        }
        resultList.addAll(multiEnginePkgs);
        Log.d(TAG, "addToMultiPkg: multiEnginePkgs=" + resultList + ", needInstall=" + needInstall);
        List<String> fList = new ArrayList<>();
        for (String pkg : resultList) {
            if (ApkInfoHelper.isAppInstalled(context, pkg)) {
                int spaceCount = getCurrentCountInEngine(context, pkg);
                int spaceCountInSp = PrefsUtil.getInt(context, "ext_app_info", "cnt", 10);
                int pkgInEngineSpaceCounts = getPkgInEngineSpaceCounts(context, packageName, pkg);
                Log.d(TAG, "addToMultiPkg:  pkg=" + pkg + ", spaceCount=" + spaceCount
                        + ", pkgInEngineSpaceCounts=" + pkgInEngineSpaceCounts);
                if (spaceCount < spaceCountInSp && pkgInEngineSpaceCounts < spaceCountInSp) {
                    fList.add(pkg);
                }
            } else if (!needInstall) {
                fList.add(pkg);
            }
        }
        boolean validPkgExists = false;
        String validPkg = "";
        // The first qualifying engine that PayCheckUtil.isEngineValid accepts is taken, and the
        // scan stops there.
        if (needVersionCheck) {
            for (String pkg : fList) {
                boolean exists = PayCheckUtil.isEngineValid(context, pkg);
                if (exists) {
                    validPkgExists = true;
                    validPkg = pkg;
                    break;
                }
            }
        }
        Log.d(TAG, "addToMultiPkg: resultList=" + fList);
        String resultPkg = validPkg;
        // When no qualifier is valid, or the check is off, the first qualifier is used. If nothing
        // qualified, the result is "".
        if (!validPkgExists && fList.size() > 0) {
            resultPkg = fList.get(0);
        }
        Log.d(TAG, "addToMultiPkg: resultPkg=" + resultPkg);
        return resultPkg;
    }

    public static void startSlideOutActivity(final Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SlideOutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        // The exit animation is looked up by name. When the resource is absent, getIdentifier
        // returns 0 and no transition is overridden.
        int slideRightOut = activity.getResources().getIdentifier("slide_right_out", "anim", activity.getPackageName());
        if (slideRightOut > 0) {
            activity.overridePendingTransition(0, slideRightOut);
        }
    }

    public static void startLoginActivity(Activity activity, Map<String, Object> array) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginActivity2.class);
        if (array != null) {
            // A non-null map must hold a Boolean under payPreToLogin; unboxing a missing value
            // throws NullPointerException.
            boolean payPreToLogin = (Boolean) array.get("payPreToLogin");
            intent.putExtra("payPreToLogin", payPreToLogin);
            // The map key "form" is forwarded under the extra name "from", and only when it is
            // non-empty.
            String form = (String) array.get("form");
            if (!TextUtils.isEmpty(form)) {
                intent.putExtra("from", form);
            }
        }
        activity.startActivity(intent);

        int slideRightOut = activity.getResources().getIdentifier("slide_right_out", "anim", activity.getPackageName());
        if (slideRightOut > 0) {
            activity.overridePendingTransition(0, slideRightOut);
        }
    }

    /**
     * Mirror of getCurrentCountInEngine. A package that is a configured extra engine, installed or
     * not, and is not the main engine writes ext_pay_app_info "<pkg>_ccnt". Every other package,
     * including an unknown one, overwrites the main engine's shared ccnt.
     */
    public static void setCurrentCountInEngine(Context context, String pkg, int count) {
        String extPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        ArrayList<String> inMultiPayPkgList = ApkInfoHelper.getMultiEnginePkgs(context, false);
        boolean inMultiPayPkg = inMultiPayPkgList.contains(pkg);
        Log.d(TAG, "setCurrentCountInEngine: ffhPkg = " + pkg + ", currentCount=" + count);
        if (!TextUtils.equals(extPkg, pkg) && inMultiPayPkg) {
            PrefsUtil.putInt(context, "ext_pay_app_info", pkg + "_ccnt", count);
        } else {
            PrefsUtil.putInt(context, "ext_app_info", "ccnt", count);
        }
    }

    /**
     * Writes the bitmap as PNG, for which the quality argument is ignored because PNG is lossless.
     * Missing parent directories are created. Null or empty input does nothing, and write failures
     * are swallowed, so callers cannot tell whether the file was written.
     */
    public static void saveBitmap(Bitmap bitmap, String sPath) {

        if (bitmap == null || sPath == null || sPath.length() == 0) {
            return;
        }

        File file = new File(sPath);
        if (!file.exists() || !file.isDirectory()) {
            file.getParentFile().mkdirs();
        }

        try {

            FileOutputStream out = new FileOutputStream(sPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();


        } catch (Exception e) {
        }
    }

    /**
     * Derives the optimized output path from odexPath and the apk's file name, then loads the apk
     * with DexFile.loadDex. Failures are logged and ignored.
     */
    public static void loadDex(String apkPath, String odexPath, String packageName) {
        try {
            if (PlatformSdk.getInstance().libExists()) {
                PlatformSdk.getInstance().updatePath(apkPath);
            }
            boolean sl = false;
            // Either form of odexPath ends up with one separator: with a trailing '/', the name is
            // taken without its leading '/'; without one, the name keeps it. E.g. /x/a.apk with
            // "/d/" or "/d" gives "/d/a.apk" before the extension step.
            if (odexPath.endsWith("/")) {
                sl = true;
            }
            String optimizedDirectory;
            // Below API 14 the output is "<name>.odex" with the apk extension kept, e.g.
            // /d/a.apk.odex. From 14 the extension is replaced by ".dex", e.g. /d/a.dex.
            if (Build.VERSION.SDK_INT < 14) {
                optimizedDirectory = odexPath + apkPath.substring(apkPath.lastIndexOf("/") + (sl ? 1 : 0)) + ".odex";
            } else {
                optimizedDirectory = odexPath + apkPath.substring(apkPath.lastIndexOf("/") + (sl ? 1 : 0));
                if (!optimizedDirectory.endsWith(".dex")) {
                    int index = optimizedDirectory.lastIndexOf(".");
                    // A name without any '.' simply gets ".dex" appended.
                    if (index < 0) {
                        optimizedDirectory += ".dex";
                    } else {
                        // The capacity index + 4 holds exactly the kept prefix plus ".dex".
                        final StringBuilder sb = new StringBuilder(index + 4);
                        sb.append(optimizedDirectory, 0, index);
                        sb.append(".dex");
                        optimizedDirectory = sb.toString();
                    }
                }
            }
            DexFile.loadDex(apkPath, optimizedDirectory, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPackageFlag(String pkgOut, boolean bOpen) {
        if (pkgOut == null) {
            return;
        }

        // The map is created on first use; setPackageFlag with a null name returns before touching
        // it.
        if (packageFlags == null) {
            packageFlags = new HashMap<>();
        }

        if (bOpen) {
            packageFlags.put(pkgOut, bOpen);
        } else {
            packageFlags.remove(pkgOut);
        }

    }

    public static void setDisplayStyleEnabled(boolean bOpen) {
        GlobalConfig.enabled = bOpen;
    }

    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        try {
            // Only NullPointerException is caught; any other exception from the query reaches the
            // caller.
            return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean shouldShowSpeedMode(Context context, AppInfo app) {
        SharedPreferences settingPref = context.getSharedPreferences("settings",
                Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        boolean speedMode = settingPref.getBoolean("speed_mode_on", false);
        boolean neverRemind = settingPref.getBoolean(
                app.getAppPackageName() + "_never_remind", false);
        // True only when speed_mode_on is set in "settings", "<pkg>_never_remind" is not set, the
        // gms package is installed, and the app declares the gms version meta-data key without
        // being in chatAppPackages.
        if (speedMode && !neverRemind) {
            boolean isPakageExist = getInstance().hasGmsMetaData(app.getAppPackageName(), context);
            boolean isSpeedOn = getInstance().hasGmsPackage(context);
            if (isSpeedOn && isPakageExist) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    private boolean activityExists(Context context, String packageName, String activityStrings, boolean launcher) {
        activityStrings = "" + activityStrings;
        // The "" + prefix turns a null argument into the string "null" instead of throwing. The
        // split on "|" tries each alternative, and the first one that resolves returns true.
        String[] activities = activityStrings.split("\\|");
        boolean exists = false;
        for (String activityName : activities) {
            if (TextUtils.isEmpty(activityName)) {
                continue;
            }
            exists = activityExistsExe(context, packageName, activityName, launcher);
            if (exists) {
                Log.d(TAG, "activityExists: exist " + activityName);
                return true;
            }
        }

        return false;
    }

    public static boolean checkVersionForFakeDevice(String packageName, Context context) {
        VersionManager vm = VersionManager.getInstance();
        boolean compatible = vm.isCompatible(context, packageName);
        // Returns false unless VersionManager marks the package compatible and VipManager reports
        // VIP with its check flag set.
        if (compatible && VipManager.isVipWithCheck(context, true)) {
            String spPkg = PrefsUtil.getString(context,
                    "ext_app_info", "pkg", "");
            String vc = PrefsUtil.getString(context, "ext_app_info", "vcode", "");
            boolean hasExtInstalled = !TextUtils.isEmpty(spPkg) ? isAppInstalled(context,spPkg) : false;
            Log.d(TAG, "checkVersionForFakeDevice: vc=" + vc);
            // Outcomes: with no installed main engine the result is true. An installed main engine
            // without a launch intent gives false. Otherwise the result is true only when the
            // fake-device version code exceeds 493.
            if (hasExtInstalled) {
                try {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(spPkg);
                    // A lookup that throws is logged and does not stop the method; only a null
                    // launch intent returns false.
                    if (launchIntent == null) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int fakeDeviceVC = VersionManager.getInstance().getFakeDeviceVersionCode(context);
                Log.d(TAG, "checkVersionForFakeDevice: fakeDeviceVC=" + fakeDeviceVC);
                if (fakeDeviceVC > 493) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public static int getTotalCount(Context context) {
        // Defaults to 10 when total_cnt has never been stored.
        return PrefsUtil.getInt(context, "ext_app_info", "total_cnt", 10);
    }


    /**
     * Version code of the installed package, or 0 when it is not installed or the lookup fails.
     */
    public static int getInstalledVersionCode(Context context, String pkg) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {

        }
        return version;
    }

     /**
      * Number of copies of pkg across the main engine and each installed extra engine, found by
      * summing getPkgInEngineSpaceCounts; -1 for an empty name. E.g. main list "a.b_1;a.b_2" and
      * an extra engine list "a.b_3" give 3 for "a.b".
      */
     public static int getPkgSpaceCount(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return -1;
        }
        PlatformSdk.getMaxUid(context);
        String spPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        ArrayList<String> pkgs = ApkInfoHelper.getMultiEnginePkgList(context);
        // getMultiEnginePkgs builds a new list on each call, so inserting the main engine at index
        // 0 changes nothing that is stored.
        pkgs.add(0, spPkg);
        int currentAppNum = 0;
        for (String ffhPkg : pkgs) {
            currentAppNum += getPkgInEngineSpaceCounts(context, pkg, ffhPkg);
        }

        return currentAppNum;

    }

    /**
     * Height of the tight bounds of the glyphs actually in str, not the font's line height, so "1"
     * and "g" give different values.
     */
    private int getTextHeight(String str, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();

    }

    /**
     * 计算两个秒级时间戳之间剩余的天数，参数无效或为负时返回 -1
     */
    public static int getRemainDays(String current, String end) throws Exception {
        Log.d(TAG, "current = " + current + "  endTime = " + end);
        // A "0" timestamp is treated like a missing one. A non-numeric value throws
        // NumberFormatException out to the caller, as the throws clause allows.
        if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(end)
                && !TextUtils.equals(current, "0") && !TextUtils.equals(end, "0")) {
            long startL = Long.parseLong(current);
            long endL = Long.parseLong(end);
            long i = endL - startL;
            // Seconds are divided by 86,400 and partial days round up: a gap of 90,000 s (1.04
            // days) gives 2, a gap of 1 s gives 1, equal times give 0. An end time before the
            // start gives a negative count, which falls through to -1.
            double t = Math.ceil(i * 1.0 / (1 * 3600 * 24));
            int remindDay = (int) t;
            if (remindDay >= 0) {
                return remindDay;
            }
        }
        Log.d(TAG, "参数有问题");
        return -1;
    }

    /**
     * 生成带描边圆形数字角标的图标，按数字缓存
     */
    public static Bitmap createOutlinedBadgeIcon(Bitmap origin, int flag, Context context) {
        // Same layout as makeNumberedIcon, with size = iconSize*56, so the badge is smaller: for
        // iconSize 96, offset = 5376/432 = 12 (integer division) and offsetY = 4.67. Badges live
        // in bitmapCache, not iconCache, so the two badge styles for the same number never
        // collide.
        Bitmap bitmap = bitmapCache.get(String.valueOf(flag));
        if (bitmap != null) {
            return bitmap;
        }
        // 72 px remains the icon size if the app_icon_size dimension cannot be read.
        int iconSize = 72;
        try {
            iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        } catch (Exception e) {

        }

        int targetWidth = 0 + iconSize;
        int targetHeight = 0 + iconSize;
        bitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        int size = iconSize * 56;
        float offset = size / 432;
        float offsetY = size * 0.375f / 432;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(-9027600);
        textPaint.setStyle(Paint.Style.FILL);
        // A disc of radius offset + 3 in the badge colour, then a white disc of radius offset on
        // the same centre, leaves a 3 px coloured ring. The number is then drawn in the ring
        // colour.
        canvas.drawCircle(iconSize - offset - offsetY, offsetY + offset, offset + 3.0f, textPaint);
        textPaint.setColor(Color.WHITE);
        canvas.drawCircle(iconSize - offset - offsetY, offsetY + offset, offset, textPaint);
        textPaint.setColor(-9027600);
        textPaint.setTextSize(offset * 3.0f / 2);
        float offsetx = offset / 2;
        float offsety = offset / 2;

        String sNumber = String.valueOf(flag);
        // Same digit-count rules as makeNumberedIcon: one, two and three digits shrink the text
        // step by step, and 1000 or more shows "...".
        if (flag < 10) {
            offsetx = offsetY + offset + offset * 2 / 5;
            offsety = offsetY + offset + offset / 2;
        } else if (flag < 100) {
            offsetx = offsetY + offset + offset * 7 / 10;
            offsety = offsetY + offset + offset * 2 / 5;
            textPaint.setTextSize(offset * 6.0f / 5);
        } else if (flag < 1000) {
            offsetx = offsetY + offset + offset * 4 / 5;
            offsety = offsetY + offset + offset * 1 / 3;
            textPaint.setTextSize(offset * 9.0f / 10);
        } else {
            sNumber = "...";
            offsetx = offsetY + offset + offset * 6 / 10;
            offsety = offsetY + offset + offset * 2 / 10;
        }
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(sNumber, iconSize - offsetx, offsety, textPaint);
        // The cached bitmap is shared with every later caller for this number, and the map has no
        // size limit.
        bitmapCache.put(String.valueOf(flag), bitmap);
        return bitmap;
    }

    public static Bitmap createDefaultRoundedIcon(Drawable drawable) {
        // Uses 168 pixels while defaultIconSize is still unresolved. Nothing is cached here.
        int size = defaultIconSize == 0 ? 168 : defaultIconSize;
        return createRoundedIcon(drawable, size);
    }

    public static String getAliasName(int index) {
        // Returns null for any index outside 0..3.
        if (index >= 0 && index < multiEngineProviders.length) {
            return multiEngineProviders[index];
        }
        return null;
    }

    /**
     * 查找该用户下已下载应用所属的引擎包名；找不到时按空间配额选择引擎
     */
    public static String addToMultiPkgForUser(Context context, String pkg, int userIdx, boolean needInstal) {
        String resultPkg = "";
        int mcount = PrefsUtil.getInt(context, "ext_app_info", "multi_user_" + userIdx, 0);
        Log.d(TAG, "addToMultiPkg: mcount=" + mcount + ", uid=" + userIdx);
        // When the stored multi_user_<userIdx> value is 0, the space's app list is not read and
        // the engine is chosen by quota alone.
        if (mcount != 0) {
            ArrayList<AppInfo> list = InitialData.getInstance(context).getAppsForUid(-1, userIdx);
            if (list != null && list.size() > 0) {
                for (AppInfo appItem : list) {
                    // Only an entry with download status 1 supplies its engine, and the loop stops
                    // at the first non-empty one. If none has one, the quota-based choice below is
                    // used.
                    if (appItem.getDownloadStatus() == 1) {
                        resultPkg = appItem.getBelongFfhPkg();
                    }
                    if (!TextUtils.isEmpty(resultPkg)) {
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(resultPkg)) {
                resultPkg = addToMultiPkg(context, pkg, needInstal);
            }
        } else {
            resultPkg = addToMultiPkg(context, pkg, needInstal);
        }
        Log.d(TAG, "addToMultiPkg: resultPkg=" + resultPkg);
        return resultPkg;
    }

    /**
     * 获取配置的多开引擎包名列表
     */
    public static ArrayList<String> getMultiEnginePkgs(Context context, boolean checkEnable) {
        ArrayList<String> pkgs = new ArrayList<String>();
        SparseArray<String> pkgArray = getMultiEngineArray(context, checkEnable);
        // SparseArray iterates in ascending key order, so the list follows the engine index, not
        // the stored order; e.g. "p.b_2;p.a_0" gives [p.a, p.b].
        for (int i = 0; i < pkgArray.size(); i++) {
            pkgs.add(pkgArray.get(pkgArray.keyAt(i)));
        }

        Log.d(TAG, "getMultiEnginePkgs: resultList=" + pkgs);
        return pkgs;
    }

    /**
     * Writes "current_<key>_version" in the "platform" preferences and blocks until commit() has
     * written it.
     */
    public static void saveVersionToFileByKey(Context context, String result, String key) {
        Log.v(TAG, "saveVersionToFileByKey  xml_key :" + key + "  result:" + result);
        SharedPreferences platformSp = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        platformSp.edit().putString("current_" + key + "_version", result).commit();
    }

    public static void setPluginLoaded(boolean loaded) {
        // The flag can only become true while PluginManager reports loaded; passing false always
        // clears it.
        pluginLoaded = PluginManager.getInstance().isLoaded() && loaded;
    }

    public static boolean isDisplayStyleEnabled() {
        return GlobalConfig.enabled;
    }

    /**
     * 判断是否为新用户(含有用户应用的当做老用户)
     */
    public static boolean isNewUser(Context context, int id) {
        // An id of 0 or below means the base gameplugins directory; a positive id means
        // gameplugins/<id>. A missing directory counts as a new user.
        String path = "/data/data/" + context.getPackageName() + "/gameplugins" + (id > 0 ? "/" + id : "");
        Log.d(TAG, "isNewUser: filePath = " + path);
        File filePath = new File(path);

        boolean hasUser = false;
        if (filePath.exists()) {
            List<String> userPkg = Arrays.asList(ignoredPackages);
            File[] files = filePath.listFiles();
            if (files != null) {
                for (File f : files) {
                    Log.d(TAG, "run: f2 = " + f);
                    if (f.isDirectory()) {
                        String fileName = f.getName();
                        Log.d(TAG, "isNewUser: name = " + fileName);
                        // A subdirectory counts as a user app when its name contains '.', does not
                        // start with '.', and is not in ignoredPackages; e.g. "com.example.game"
                        // counts, while ".cache" and "lib" do not.
                        if (!TextUtils.isEmpty(fileName) && fileName.contains(".") && !fileName.startsWith(".")
                                && !userPkg.contains(fileName)) {
                            hasUser = true;
                            break;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "isNewUser: " + !hasUser);
        return !hasUser;
    }

    private boolean activityExistsExe(Context context, String packageName, String activityName, boolean launcher) {
        boolean flag = false;
        if (context != null && packageName != null && activityName != null) {

            Intent intent = null;
            ComponentName com = null;

            try {
                // A leading '.' is replaced with the package name, e.g. ".ResultActivity" in
                // package a.b becomes "a.b.ResultActivity". Fully qualified names are left as they
                // are.
                activityName = activityName.replaceAll("^\\.", packageName + ".");
                LogUtil.debug(TAG, "activityExistsExe: " + activityName);
                PackageManager pm = context.getPackageManager();
                intent = new Intent();
                com = new ComponentName(packageName, activityName);
                intent.setComponent(com);
                ResolveInfo resolveInfo;

                // With an explicit component, resolveActivity gives a non-null result only when
                // that activity is declared in the installed package. Exceptions are logged and
                // leave false.
                resolveInfo = pm.resolveActivity(intent, 0);
                if (resolveInfo != null) {
                    flag = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    public static boolean isPackageFlagged(String pkgIn) {
        // Both a null map and a null name give false.
        if (packageFlags == null || pkgIn == null)
            return false;

        Boolean bFlag = packageFlags.get(pkgIn);
        return (bFlag != null && bFlag);
    }

    public static int indexOfMultiEnginePackage(String packageName) {
        for (int i = 0; i < multiEnginePackages.length; i++) {
            // Exact, case-sensitive comparison; a null or unknown name gives -1.
            if (multiEnginePackages[i].equals(packageName)) {
                return i;
            }
        }

        return -1;
    }

    public static Bitmap createBitmapFromDrawable(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables render into RGB_565 (no alpha channel, two bytes per pixel), others
        // into ARGB_8888. The intrinsic size must be positive, because Bitmap.createBitmap rejects
        // zero or negative dimensions.
        Bitmap oldBmpSet = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(oldBmpSet);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return oldBmpSet;
    }

    private static Bundle callProviderSync(Context context, String packageName, String method, Intent paramsIntent) {
        Bundle result = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The URI targets the authority "<packageName>:MultiContentProvider" inside the engine
            // package. Only the intent's extras are sent, as the call's Bundle argument.
            String uri = "content://" + packageName + ":MultiContentProvider";
            Bundle params = null;
            if (paramsIntent != null) {
                params = paramsIntent.getExtras();
            }

            // A null or empty method name is replaced by "method", the name used when the caller
            // gives none.
            if (TextUtils.isEmpty(method)) {
                method = "method";
            }

            // Any Throwable, such as no provider being found for the authority, is logged, and the
            // call returns null.
            result = contentResolver.call(Uri.parse(uri), method, null, params);
            Log.d(TAG, "bundle: " + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取配置的多开引擎列表，key 为引擎序号
     */
    public static SparseArray<String> getMultiEngineArray(Context context, boolean checkEnable) {
        SparseArray<String> resultList = new SparseArray<>();
        String multiEnginePkgs = PrefsUtil.getString(context, "ext_pay_app_info", "more_pkgs", null);
        Log.d(TAG, "getMultiEnginePkgs: multiEnginePkgs=" + multiEnginePkgs);
        if (!TextUtils.isEmpty(multiEnginePkgs)) {
            // Each entry is "<package>_<index>", e.g. "com.a.b_2" gives key 2 and value com.a.b.
            // An entry whose suffix is not a number, including one without '_', is skipped by the
            // NumberFormatException catch.
            String[] multiEngineArray = multiEnginePkgs.split(";");
            if (multiEngineArray != null && multiEngineArray.length > 0) {
                for (int i = 0; i < multiEngineArray.length; i++) {
                    boolean flag = false;
                    try {
                        int pos = multiEngineArray[i].lastIndexOf("_");
                        int index = Integer.valueOf(multiEngineArray[i].substring(pos + 1));
                        String pkg = multiEngineArray[i].substring(0, pos);
                        if (checkEnable) {
                            flag = isAppInstalled(context, pkg);
                        } else {// 显示内购所有引擎
                            flag = true;
                        }
                        if (flag) {
                            // SparseArray.put replaces an existing key, so when two entries share
                            // an index the later one wins.
                            resultList.put(index, pkg);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultList;
    }

    public static String getBackupPath(Context context) {
        String extPkg = context.getPackageName();
        VersionManager vm = VersionManager.getInstance();
        String localPath = vm.getLocalPath();
        // VersionManager is initialised on demand when its local path is still empty.
        if (localPath.length() == 0) {
            vm.init(context);
            localPath = vm.getLocalPath();
        }
        // The result is "<root>/.<localPath>/", where root is external storage or /data/data/<own
        // package>; e.g. localPath "abc" on internal storage gives /data/data/<pkg>/.abc/.
        if (GlobalConfig.useExternalStorage(context)) {
            extPkg = Environment.getExternalStorageDirectory().toString();
            return extPkg + "/." + localPath + "/";
        } else {
            return "/data/data/" + extPkg + "/." + localPath + "/";
        }
    }

    public static String getInstalledVersionName(Context context, String pkg) {
        // Version name of the installed package, or "" when it is not installed.
        String name = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            name = packageInfo.versionName;
        } catch (Exception e) {

        }
        return name;
    }

    /**
     * The app is installed into the engine when its PluginInfo file is missing or the plugin
     * manager has no package info for this user. The pending package and user are set on
     * PlatformSdk before makeAppCacheNew is called.
     */
    private void addAppInternal(Context context, String packageName, int id, boolean needStartModule) {
        if (context == null || packageName == null)
            return;

        // E.g. id 2 gives /data/data/<own>/gameplugins/2/<pkg>/PluginInfo; id 0 gives
        // /data/data/<own>/gameplugins/<pkg>/PluginInfo.
        String filePathName = "/data/data/" + context.getPackageName() + "/gameplugins/" + (id > 0 ? id + "/" : "") + packageName + "/PluginInfo";
        File file = new File(filePathName);
        Log.d(TAG, "addAppInternal: " + file.getAbsolutePath() + ", " + file.exists());
        if (!file.exists() || PluginManager.getInstance().getPackageInfo(id, packageName, 0) == null) {
            String apkPath = getInstalledApkPathFor(context, packageName);
            PlatformSdk.lastSwitchPkg = packageName;
            PlatformSdk.lastSwitchUid = id;
            boolean installed = PlatformSdk.getInstance().makeAppCacheNew(context, apkPath, false, id, false, needStartModule);
            if (installed) {
                // Reads appContext rather than the context argument, so setContext needs to have
                // run before an install reaches this step. The flag value is passed as given.
                PlatformSdk.getInstance().updateCapFlag(appContext, packageName, id, 33554432L, false);
            }
        }
    }

    public static boolean isPluginLoaded() {
        return pluginLoaded;
    }

    public static int getMultiEngineCount() {
        return multiEnginePackages.length;
    }

    /**
     * External storage gives "<ext storage>/.<own package>/", internal storage "/data/data/<own
     * package>/". readInfoData appends game_res/info.data to this.
     */
    public static String getDataPath(Context context) {
        String extPkg = context.getPackageName();
        if (GlobalConfig.useExternalStorage(context)) {
            return Environment.getExternalStorageDirectory().toString() + "/." + extPkg + "/";
        } else {
            return "/data/data/" + extPkg + "/";
        }
    }

    public static String getApkPackageName(Context context, String apkPath) {
        // Returns null for a null or empty path, a missing file, a null context, or a file that
        // cannot be parsed as an apk.
        if (apkPath == null || apkPath.length() == 0 || !(new File(apkPath).exists()) || context == null)
            return null;

        String packageName = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pkgInfo != null) {
            ApplicationInfo info = pkgInfo.applicationInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && info != null) {
                info.sourceDir = apkPath;
                info.publicSourceDir = apkPath;
            }

            if (info != null) {
                packageName = info.packageName;
            }
        }

        return packageName;
    }

    /**
     * Prefers the engine recorded on the app entry for this space. If none is recorded and
     * VersionManager places the app in the main engine, the main engine name is returned;
     * otherwise the result stays null or "".
     */
    public static String getBelongFfhPkg(Context context, String pkg, int uid) {
        AppInfo appItem = InitialData.getInstance(context).getAppItem(-1, uid, pkg);
        String ffhPkg = null;
        if (appItem != null) {
            ffhPkg = appItem.getBelongFfhPkg();
        }
        if (TextUtils.isEmpty(ffhPkg) && VersionManager.getInstance().isInMainEngine(context, pkg, uid)) {
            ffhPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        }
        return ffhPkg;
    }

    public static void reportAppAndSpaceCount(final Context context, final boolean report) {
        Log.d(TAG, "reportAppAndSpaceCount: ");
        if (context == null) {
            return;
        }
        // 上次上报的时间，间隔超过 8 小时才再次上报
        final long lastTimeReportCount = PrefsUtil.getLong(context, "sundry_config" , "last_time_report_count", 0L);
        final long currentTime = System.currentTimeMillis();
        // With report false, the time check is skipped and the report always runs. With true, it
        // runs when nothing was recorded or the gap exceeds 28,800,000 ms; Math.abs also lets a
        // stored time ahead of the clock expire.
        if (!report || Math.abs(currentTime - lastTimeReportCount) > 28800000L || lastTimeReportCount == 0) {
            ThreadPoolUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    int userid = PlatformSdk.getMaxUid(context);
                    int userCount = 0;
                    int totalAppCount = 0;
                    // Spaces 0 through getMaxUid are scanned. A space counts once when it has any
                    // app, and every app is added to the total.
                    for (int i = 0; i < userid + 1; i++) {
                        ArrayList<AppInfo> list = InitialData.getInstance(context).getAppsForUid(-1, i);
                        if (list != null && !list.isEmpty()) {
                            totalAppCount += list.size();
                            userCount++;
                        }
                    }
                    boolean isVip = VipManager.isVip(context);

                    int code = GlobalConfig.getDeviceCode(context);
                    Log.d(TAG, "reportAppAndSpaceCount: start record");
                    // Two type-161 events are sent: subtype 1 (3 when VIP) carries the total app
                    // count, and subtype 2 (4 when VIP) the number of non-empty spaces. E.g.
                    // spaces 0 and 2 with 5 and 3 apps, not VIP: subtype 1 with "8", subtype 2
                    // with "2".
                    EventTracker.getInstance().newEvent().setType(161).setSubType((isVip ? 2 : 0) + 1).setStyleCode(code).prepare().setValue("" + totalAppCount).send(context);
                    EventTracker.getInstance().newEvent().setType(161).setSubType((isVip ? 2 : 0) + 2).setStyleCode(code).prepare().setValue("" + userCount).send(context);
                    // Stores the time taken before the background work started, and it is stored
                    // even when report was false.
                    PrefsUtil.putLong(context, "sundry_config", "last_time_report_count", currentTime);
                }
            });
        }
    }


    public static String getFfhPkgForUser(Context context, String pkg, int userId) {
        // needInstall is true here, so only installed engines are candidates.
        return addToMultiPkgForUser(context, pkg, userId, true);
    }

    public static void clearCachedView() {
        cachedView = null;
    }

    /**
     * Any exception from the lookup, such as NameNotFoundException for an unknown name, is logged
     * and gives false.
     */
    public static boolean isAppInstalled(Context context, String targetPkgName) {
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(targetPkgName, 0);
            if (pi != null) {
                installed = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isAppInstalled: exception = " + e.getMessage());
        }

        return installed;
    }


    public static int getCurrentCountInEngine(Context context, String ffhPkg) {
        int currentCount;
        String spPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
        boolean isExtPkg = TextUtils.equals(spPkg, ffhPkg);
        // false means every configured extra engine is listed, installed or not.
        boolean inMultiPayPkg = getMultiEnginePkgs(context,false).contains(ffhPkg);
        Log.d(TAG, "getCurrentCountInEngine: ffhPkg = " + ffhPkg);
        Log.d(TAG, "getCurrentCountInEngine: isExtPkg=" + isExtPkg + ", extPkg=" + spPkg + ", inMultiPayPkg=" + inMultiPayPkg);
        // The main engine, and any package that is not a configured extra engine, read the shared
        // ccnt; e.g. an unknown package reports the main engine's count.
        if (!isExtPkg && inMultiPayPkg) {
            currentCount = PrefsUtil.getInt(context, "ext_pay_app_info", ffhPkg + "_ccnt", 0);
        } else {
            currentCount = PrefsUtil.getInt(context, "ext_app_info", "ccnt", 0);
        }
        Log.d(TAG, "getCurrentCountInEngine: currentCount=" + currentCount);
        return currentCount;
    }

   public static String getForegroundPackage(Context context) {
        String pkg = "";

        // Below API 21 the answer is the top activity of the first running task.
        if (Build.VERSION.SDK_INT < 21) {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null && !taskInfo.isEmpty()) {
                ComponentName componentName = taskInfo.get(0).topActivity;
                pkg = componentName.getPackageName();
                return pkg;
            }
        } else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 28) {
            UsageStatsManager usageStatsManager;
            UsageEvents usageEvents;
            UsageEvents.Event event;

            long end = System.currentTimeMillis();
            long begin = end - 10000;
            usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            event = new UsageEvents.Event();
            try {
                usageEvents = usageStatsManager.queryEvents(begin, end);
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        pkg = event.getPackageName();
                    }
                }
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(pkg)) {
                return pkg;
            }
        }
        // Reached whenever nothing was found, so callers see null rather than "".
        return null;
    }

 public static void notificationPushStat(Context context, String from, int push) {
        Log.d(TAG, "notificationPushClickStatistic: ");
        if (context == null) {
            Log.d(TAG, "notificationPushClickStatistic: context is null");
            return;
        }
        final Intent intent = new Intent(context, SmtServService.class);
        intent.setAction("com.galtenor.kxqp.action.notification.statistics");
        intent.putExtra("notification", from);
        intent.putExtra("index", push);
        try {
            // startService can throw, for example on API 26+ when the app is in the background.
            // The exception is logged and the event is lost.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getMetaDataInt(Context context, String channelKey) {
        int defaultCID = -1;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // A missing meta-data bundle throws NullPointerException inside the try; that and a
            // missing key both give -1.
            defaultCID = metaData.getInt(channelKey, -1);
        } catch (Exception e) {
            Log.d(TAG, channelKey + " e:" + e);
        }
        return defaultCID;
    }

    /**
     * 获取前台应用的包名与类名
     */
    public static String[] getForegroundApp(Context context) {
        String[] runningInfo = new String[2];
        // Returns a two-element array of package and class. Either slot stays null when nothing is
        // found, and both stay null from API 28.
        if (Build.VERSION.SDK_INT < 21) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null && !taskInfo.isEmpty()) {
                runningInfo[0] = taskInfo.get(0).topActivity.getPackageName();
                runningInfo[1] = taskInfo.get(0).topActivity.getClassName();
            }
        } else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 28) {
            UsageStatsManager usageStatsManager;
            UsageEvents usageEvents;
            UsageEvents.Event event;

            long end = System.currentTimeMillis();
            long begin = end - 10000;
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            event = new UsageEvents.Event();
            try {
                usageEvents = usageStatsManager.queryEvents(begin, end);
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        runningInfo[0] = event.getPackageName();
                        runningInfo[1] = event.getClassName();
                    }
                }
            } catch (Exception e) {
            }
            if (runningInfo[0] == null || runningInfo[0].length() == 0) {
                // On API 21 only, when the usage events gave nothing, the code falls back to
                // reading RunningAppProcessInfo.processState by reflection. If the field cannot be
                // found, the empty array is returned.
                if (Build.VERSION.SDK_INT == 21) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    Field field;
                    try {
                        field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                    } catch (Exception e) {
                        return runningInfo;
                    }
                    List<ActivityManager.RunningAppProcessInfo> runningList = am.getRunningAppProcesses();
                    ActivityManager.RunningAppProcessInfo currentInfo = null;
                    if (runningList != null && !runningList.isEmpty()) {
                        for (ActivityManager.RunningAppProcessInfo appInfo : runningList) {
                            if (appInfo == null) continue;
                            if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                try {
                                    Integer state = field.getInt(appInfo);
                                    // The first foreground-importance process whose processState
                                    // equals 2 is taken.
                                    if (state != null && state == 2) {
                                        currentInfo = appInfo;
                                        break;
                                    }
                                } catch (Exception e) {
                                    return runningInfo;
                                }
                            }
                        }
                        if (currentInfo != null) {
                            String processName = currentInfo.processName;
                            if (processName != null) {
                                int pos = processName.lastIndexOf(":");
                                // Drops any ":suffix" of the process name, e.g. "com.a.b:remote"
                                // -> "com.a.b". pos > 0 keeps a name starting with ':' as it is.
                                if (pos > 0) {
                                    processName = processName.substring(0, pos);
                                }
                            }
                            // Only the process name is known here, so it fills both slots.
                            runningInfo[1] = processName;
                            runningInfo[0] = processName;
                        }
                    }
                }
            }
        }
        return runningInfo;
    }


    public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // Activities are parsed as well (GET_ACTIVITIES). Null when the file cannot be parsed.
            pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgInfo;

    }

    public static String getSpareDomain(Context context) {
        String spareDomain = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "domain", Build.VERSION.SDK_INT < 11 ? 0
                            : Context.MODE_MULTI_PROCESS);
            // "" when spareDomain is unset; null only when reading the preferences throws.
            spareDomain = preferences.getString("spareDomain",
                    "");

        } catch (Exception e) {
            Log.d(TAG, "getSpareDomain e:" + e);
        }
        return spareDomain;
    }

    /**
     * 判断包名是否在白名单中，包名为 null 时也视为在白名单中
     */
    private boolean isInWhiteList(String pkg) {
        boolean ret = false;
        if (pkg == null) {
            return true;
        }
        String[] whiteList = chatAppPackages;
        // Exact comparison with each entry of chatAppPackages.
        for (String pkgGms : whiteList) {
            if (pkg.equals(pkgGms)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        Drawable rs = null;
        PackageInfo pkgInfo = null;

        if ((pkgInfo = getApkPackageInfo(context, apkPath)) == null) return rs;

        ApplicationInfo info = pkgInfo.applicationInfo;
        // An archive's ApplicationInfo has no source path until these are set, and
        // getApplicationIcon needs them to load resources from the apk file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            info.sourceDir = apkPath;
            info.publicSourceDir = apkPath;
        }

        rs = pm.getApplicationIcon(info);

        return rs;

    }


    /**
     * 获取手机桌面的 content provider authorities（用于查询快捷方式）
     */
    public static List<String> getLauncherAuthorities(Context context) {
        List<String> authorities = null;
        // Tries the permission names in order and returns the authorities of the first one that
        // some installed provider declares as its read or write permission; null when none
        // matches. A repeated name only rereads the cached map.
        authorities = getAuthoritiesByPermission(context, "com.huawei.launcher2.permission.READ_SETTINGS");
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.huawei.launcher2.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.huawei.launcher3.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.huawei.launcher3.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.htc.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.htc.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.sonyericsson.homescreen.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.sonyericsson.homescreen.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.motorola.dlauncher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.motorola.dlauncher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.motorola.mmsp.motoswitch.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.motorola.mmsp.motoswitch.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.motorola.dock.DesktopDock.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.motorola.dock.DesktopDock.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.oppo.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.oppo.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.qihoo360.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.qihoo360.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.aspire.mm.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.aspire.mm.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.lge.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.lge.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.thunderst.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.thunderst.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.ty.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.ty.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.mediatek.launcherplus.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.mediatek.launcherplus.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.baiqi.weather.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.baiqi.weather.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.fede.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.fede.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "mobi.SyndicateApps.ICS.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "mobi.SyndicateApps.ICS.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.s.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.s.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.lenovo.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.lenovo.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.huawei.android.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.huawei.android.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.bbk.launcher2.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.bbk.launcher2.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.teslacoilsw.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.teslacoilsw.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "cn.nubia.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "cn.nubia.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.mx.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.mx.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.apusapps.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.apusapps.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.tsf.shell.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.tsf.shell.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.android.launcher2.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.android.launcher2.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.android.launcher3.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.android.launcher3.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.google.android.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = getAuthoritiesByPermission(context, "com.google.android.launcher.permission.WRITE_SETTINGS");
        }

        return authorities;
    }

    public static int getArchiveVersionCode(Context context, String apkPath) {
        int version = 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        // 0 when the archive cannot be parsed. getApkVersionCode differs, returning -1 for an
        // empty or missing path.
        if ((pkgInfo = getApkPackageInfo(context, apkPath)) == null)
            return version;

        version = pkgInfo.versionCode;
        return version;
    }

    /**
     * 是否存在快捷方式
     */
    public static synchronized boolean hasShortcut(Context context, String sn) {
        Log.d(TAG, "isAddShortCut enter");

        // On API 26+ getPinnedShortcuts lists only this app's own pinned shortcuts, so matching
        // the short label is enough.
        if (Build.VERSION.SDK_INT >= 26) {
            List<ShortcutInfo> pinnedShortcutInfoList = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            if (pinnedShortcutInfoList.size() < 1) return false;
            for (int i = 0; i < pinnedShortcutInfoList.size(); i++) {
                Log.d(TAG, "shortcutStatus: shortcut" + i + "  " + pinnedShortcutInfoList.get(i).getShortLabel());
                if (pinnedShortcutInfoList.get(i).getShortLabel().toString().equals(sn)) {
                    return true;
                }
            }
            return false;
        } else {
            ContentResolver cr = context.getContentResolver();
            // Before API 26, the launcher's favorites table is queried through providers protected
            // by the stock launcher permission, then the vendor list. With no provider known, the
            // local record decides.
            List<String> authorities = getAuthoritiesByPermission(context, "com.android.launcher.permission.READ_SETTINGS");
            if (authorities == null) {
                authorities = getAuthoritiesByPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
            }
            if (authorities == null) {
                authorities = getLauncherAuthorities(context);
            }
            if (authorities == null) {
                Log.d(TAG, "isAddShortCut no authority");
                return checkShortcutRecord(context, sn);
            }
            Log.d(TAG, "isAddShortCut authority:" + authorities);
            // n counts the authorities still usable; each query that throws lowers it. A null
            // cursor is skipped without lowering n, so it pushes the result toward false rather
            // than toward the local record.
            int n = authorities.size();
            for (String authority : authorities) {
                Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");

                Cursor c = null;
                try {
                    c = cr.query(CONTENT_URI, null, null, null, null);
                    if (c == null) {
                        continue;
                    }
                    while (c.moveToNext()) {
                        String title = c.getString(c.getColumnIndex("title"));
                        String intent = c.getString(c.getColumnIndex("intent"));
                        String log = "isAddShortCut title=" + title + "|intent=" + intent;
                        // The intent column holds the shortcut intent in URI form, which includes
                        // the lbExtraName extra that createShortcutInternal sets. Other shortcuts
                        // with the same title are ignored.
                        if (title != null && intent != null && title.equals(sn)) {
                            // 带 lbExtra 标记的才是本应用创建的快捷方式
                            if (intent.indexOf("lbExtra") > 0) {
                                Log.d(TAG, "isAddShortCut found our shortcut");
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // 可能无权限访问该 authority
                    n--;
                    Log.d(TAG, "isAddShortCut Exception:" + n);
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
            }
            // Only when every authority threw does the local record decide. checkShortcutRecord
            // also stores the name when it is absent, so the first such call returns false and
            // later ones true.
            if (n <= 0) {
                return checkShortcutRecord(context, sn);
            } else {
                return false;
            }
        }
    }


    /**
     * 快捷方式状态：0 已存在，1 无法判断，2 不存在
     */
    public static int getShortcutStatus(Context context, String sn) {
        Log.d(TAG, "shortcutStatus enter");
        // getShortcutName returns its input unchanged.
        sn = getShortcutName(context, sn);

        if (Build.VERSION.SDK_INT >= 26) {
            List<ShortcutInfo> pinnedShortcutInfoList = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            // On API 26+ an empty pinned list is reported as 1 (cannot tell), not 2.
            if (pinnedShortcutInfoList.size() < 1) return 1;
            for (int i = 0; i < pinnedShortcutInfoList.size(); i++) {
                Log.d(TAG, "shortcutStatus: shortcut" + i + "  " + pinnedShortcutInfoList.get(i).getShortLabel());
                // Besides the label, the shortcut's activity must belong to this app's package.
                if (pinnedShortcutInfoList.get(i).getShortLabel().toString().equals(sn) && context.getPackageName().equals(pinnedShortcutInfoList.get(i).getActivity().getPackageName())) {
                    return 0;
                }
            }
            return 2;
        } else {
            // This model always reports 1.
            if ("BND-AL10".equalsIgnoreCase(android.os.Build.MODEL)) {
                return 1;
            }
            ContentResolver cr = context.getContentResolver();
            List<String> authorities = getAuthoritiesByPermission(context, "com.android.launcher.permission.READ_SETTINGS");
            if (authorities == null) {
                authorities = getAuthoritiesByPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
            }
            if (authorities == null) {
                authorities = getLauncherAuthorities(context);
            }
            if (authorities == null) {
                Log.d(TAG, "shortcutStatus no authority");
                return 1;
            }
            Log.d(TAG, "shortcutStatus authority:" + authorities);
            int n = authorities.size();
            for (String authority : authorities) {
                Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
                Cursor c = null;
                try {
                    // The first authority that returns a cursor decides the result: a matching row
                    // gives 0, otherwise 2, and later authorities are not queried. An authority
                    // that throws is skipped and the next one is tried.
                    c = cr.query(CONTENT_URI, null, null, null, null);
                    if (c == null) {
                        continue;
                    }
                    while (c.moveToNext()) {
                        String title = c.getString(c.getColumnIndex("title"));
                        String intent = c.getString(c.getColumnIndex("intent"));
                        String log = "shortcutStatus title=" + title + "|intent=" + intent;
                        // Requires the lbExtra marker and this app's package name in the stored
                        // intent, so shortcuts of other apps with the same title are not counted.
                        if (title != null && intent != null && title.equals(sn)) {
                            // 带 lbExtra 标记且包含本应用包名的才是本应用创建的快捷方式
                            if (intent.indexOf("lbExtra") > 0 && intent.contains(context.getPackageName())) {
                                Log.d(TAG, "shortcutStatus found our shortcut");
                                return 0;
                            }
                        }
                    }
                    //找到可访问的authority后不再继续找
                    return 2;
                } catch (Exception e) {
                    Log.d(TAG, "shortcutStatus Exception:" + n);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            // Reached when every authority gave a null cursor or threw.
            return 1;
        }
    }

    /**
     * 记录快捷方式的创建时间；已有记录时返回 true
     */
    public static boolean checkShortcutRecord(Context context, String sn) {
        SharedPreferences pref = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        // Key is "shortcut" + name in the "platform" preferences; e.g. "Game 2" becomes
        // "shortcutGame 2".
        long lastTime = pref.getLong("shortcut" + sn, 0);
        long currentTime = System.currentTimeMillis();
        if (lastTime != 0) {
            return true;
        } else {
            // The first call for a name records the current time and returns false. Every later
            // call finds the record and returns true.
            pref.edit().putLong("shortcut" + sn, currentTime).commit();
        }
        return false;
    }

    public static String getApkLabel(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo rs = null;
        String appName = "";
        try {
            rs = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rs != null) {
            ApplicationInfo info = rs.applicationInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                info.sourceDir = apkPath;
                info.publicSourceDir = apkPath;
            }
            // Loads the label from the apk file, which is why the source paths are set first.
            appName = String.valueOf(pm.getApplicationLabel(info));
            if (appName == null) {
                appName = "";
            }
        }
        return appName;
    }

    /**
     * Label of the installed package, or "" when it is not installed or loading fails.
     */
    public static String getAppNameByPkg(Context context, String packname) {
        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            PackageInfo localPackageInfo = pm.getPackageInfo(packname, 0);
            if (localPackageInfo != null) {
                appName = localPackageInfo.applicationInfo.loadLabel(pm).toString();
                Log.d(TAG, "getAppNameByPkg: appName=: " + appName);
                return appName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取icon缓存
     */
    public static LruCache<String, Bitmap> getIconCache() {
        if (iconCache == null) {
            // The budget is one eighth of the VM heap limit in KB, and sizeOf reports bitmaps in
            // KB as well; e.g. a 256 MB limit gives 262,144 KB and a 32,768 KB cache. A bitmap
            // under 1 KB counts as size 0.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 8;
            iconCache = new LruCache<String, Bitmap>(cacheSize){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // 按图片占用的 KB 计算大小
                    return value.getRowBytes() * value.getHeight() / 1024;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
            };
        }
        return iconCache;
    }

    public static String getShortcutName(Context context, String sn) {


        // Returns sn unchanged; shortcut labels are passed through it before lookup and creation.
        return sn;
    }

    public static boolean checkIsOppoPhone() {
        String brand = DeviceIdUtils.getModel();
        String manufacturer = DeviceIdUtils.getManufacturer();
        Log.d(TAG, "checkIsOppoPhone: " + brand + ", " + manufacturer);
        boolean result = false;
        // The match is case-insensitive and by substring in either the model or the manufacturer
        // string; empty values are skipped.
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("oppo")) {
            result = true;
        }else if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("oppo")) {
            result = true;
        }
        return result;
    }
    public static void removeLocalAppInSP(Context context, String packageName) {
        Log.d(TAG, "removeLocalAppInSP");
        if (context == null) {
            return;
        }
        int style = GlobalConfig.getDeviceCode(context);
        // Only for device code 21. "<pkg>;" is removed from app_position local_app_list; e.g.
        // "a.b;c.d;" without a.b becomes "c.d;".
        if(style == 21){
            if(!TextUtils.isEmpty(packageName)){
                String pakNameString = PrefsUtil.getString(context, "app_position", "local_app_list", "");
                Log.d(TAG, "pakNameString=" + pakNameString);
                Log.d(TAG, "pakName=" + packageName);
                if(pakNameString.contains(packageName+";")){
                    Log.d(TAG, "contains");
                    PrefsUtil.putString(context, "app_position", "local_app_list", pakNameString.replace(packageName+";", ""));
                }
            }
        }
    }

    public static boolean isUpgradedVersion(Context context) {
        int oldVersion = VersionUtil.getOldVersion(context);
        // True for an old version of 498 or above.
        if (oldVersion >= 498) return true;
        return false;
    }


    public static int getMultiEngineIndex(Context context, String ffhPkg) {
        // Returns the stored engine index (the SparseArray key), not a list position, and does not
        // check installation; e.g. "p.a_0;p.b_3" with p.b gives 3.
        SparseArray<String> multiEngineP = getMultiEngineArray(context, false);
        for (int i = 0; i < multiEngineP.size(); i++) {
            int key = multiEngineP.keyAt(i);
            if (TextUtils.equals(multiEngineP.get(key), ffhPkg)) {
                return key;
            }
        }
        return -1;
    }

    public static boolean isSpecialScreenDevice(final Context context) {
        int code = GlobalConfig.getDeviceCode(context);
        // The flag is computed once per process, so later calls return it even if the device code
        // changes. getDeviceCode is still called on every call, before this check.
        if (deviceCodeChecked != -1) {
            return deviceFlagCached;
        }
        deviceFlagCached = code == 30 || code == 36 || code == 37 || code == 38 || code == 39 || code == 40
                || code == 41 || code == 42 || code == 43 || code == 45 || code == 48 || code == 49
                || code == 50 || code == 54 || code == 62 || code == 66 || code == 69 || code == 71;
        deviceCodeChecked = 1;
        return deviceFlagCached;
    }

    public static boolean checkDeviceStyle(Context context) {
        int code = GlobalConfig.getDeviceCode(context);
        GlobalConfig.checkStyleCode(code);
        return false;
    }

    /**
     * Label of the installed package, or null when it is not installed or loading fails.
     */
    public static String getAppLabel(Context context, String packageName) {
        String name = null;

        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            name = info.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return name;
    }

    public static boolean isFoldStyle(Context context) {
        int code = GlobalConfig.getDeviceCode(context);
        Log.d(TAG, "getFoldStyle=" + code);
        boolean fold = false;
        // True only for device code 33.
        if (code == 33) {
            fold = true;
        }
        return fold;
    }

    /**
     * 按读/写权限缓存所有已安装 provider 的 authority，并返回指定权限对应的列表
     */
    private static List<String> getAuthoritiesByPermission(Context context, String permission) {
        if (permission == null) return null;
        // The map is rebuilt only while it is empty. On a device where no provider declares any
        // permission, every call rescans all installed packages.
        if (providerAuthorities == null || providerAuthorities.size() == 0) {
            providerAuthorities = new HashMap<>();
            // On API 30+ package visibility limits which packages this list contains. A provider's
            // authority string may hold several names separated by ';', and it is stored unsplit.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packages != null) {
                for (PackageInfo pi : packages) {
                    ProviderInfo[] providers = pi.providers;
                    if (providers == null) continue;
                    for (ProviderInfo provider : providers) {
                        if (provider == null) continue;
                        // A provider with both permissions is listed under each; when both are the
                        // same name, it appears twice in that list.
                        if (provider.readPermission != null) {
                            List<String> providerList;
                            if (!providerAuthorities.containsKey(provider.readPermission)) {
                                providerList = new ArrayList<>();
                                providerList.add(provider.authority);
                                providerAuthorities.put(provider.readPermission, providerList);
                            } else {
                                providerList = providerAuthorities.get(provider.readPermission);
                                if (providerList != null) {
                                    providerList.add(provider.authority);
                                    providerAuthorities.put(provider.readPermission, providerList);
                                }
                            }
                        }
                        if (provider.writePermission != null) {
                            List<String> providerList;
                            if (!providerAuthorities.containsKey(provider.writePermission)) {
                                providerList = new ArrayList<>();
                            } else {
                                providerList = providerAuthorities.get(provider.writePermission);
                            }
                            providerList.add(provider.authority);
                            providerAuthorities.put(provider.writePermission, providerList);
                        }
                    }
                }
            }
        }
        if (providerAuthorities != null && providerAuthorities.containsKey(permission)) {
            return providerAuthorities.get(permission);
        }
        return null;
    }

    public static boolean isStyle68Device(Context context){
        int code = GlobalConfig.getDeviceCode(context);
        // True for device code 68, or whenever GlobalConfig reports the style override.
        return code == 68 || (GlobalConfig.isStyleOverride(context));
    }

    public static boolean isSupportedModel(Context context){
        // Always false.
        return false;
    }

    public String getUqid(Context context) {
        if (context == null) {
            return "";
        }
        String cuid = "";
        String sharedPreferencesName = "hello";
        int sdk = Build.VERSION.SDK_INT;
        // The context argument is only null-checked; the "hello" preferences are read through
        // appContext. "" when statistics_uqid is unset.
        SharedPreferences pref = appContext.getSharedPreferences(sharedPreferencesName, sdk < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        cuid = pref.getString("statistics_uqid", "");
        return cuid;
    }

    /**
     * 渠道id
     */
    public String getCqid(Context context) {
        if (context == null) {
            return "";
        }
        String cqid = null;
        String sharedPreferencesName = "hello";
        int sdk = Build.VERSION.SDK_INT;
        SharedPreferences pref = context.getSharedPreferences(sharedPreferencesName, sdk < 11 ? 0 : Context.MODE_MULTI_PROCESS);
        cqid = pref.getString("statistics_cqid", "");
        // Falls back to the cqid field of game_res/info.data, read through appContext, and then to
        // "".
        if(TextUtils.isEmpty(cqid)){
            cqid = readInfoData(appContext, "cqid");
            if(TextUtils.isEmpty(cqid)){
                cqid = "";
            }
        }
        return cqid;
    }

    /**
     * 插件已加载且主空间中有微信时，刷新引擎中的微信
     */
    public void refreshWeChat(final Context context){
        ThreadPoolUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if(!ApkInfoHelper.isPluginLoaded()){
                    return ;
                }
                // Only space 0 is scanned. The first match starts preStartWx for user 0, and the
                // loop stops.
                ArrayList<AppInfo> list = InitialData.getInstance(context).getAppsForUid(-1,0);
                if(list == null){
                    return ;
                }
                for(int i = 0;i < list.size();i++){
                    AppInfo appItem = list.get(i);
                    if(appItem == null){
                        continue;
                    }
                    if("com.tencent.mm".equals(appItem.getAppPackageName())){
                        PlatformSdk.getInstance().preStartWx(context,0);
                        break;
                    }
                }
            }
        });
    }



    public int getTextWidth(String str, Paint paint) {
        int lenght = 0;
        if (str != null && !str.equals("")) {
            int len = str.length();
            float widths[] = new float[len];
            paint.getTextWidths(str, widths);
            // Sums the advance width of each character, rounding each one up, so the result can
            // exceed the measured width; e.g. two advances of 7.2 give 16, not 14.4. null or ""
            // gives 0.
            for (int j = 0; j < len; j++) {
                lenght += Math.ceil(widths[j]);
            }
        }
        return lenght;
    }

    public Bitmap mergeBitmap(Bitmap bitmap, Bitmap bitmap1) {
        // No number is drawn when importantP is null.
        return mergeBitmap(bitmap, bitmap1, null);
    }

    /**
     * 合成图片，importantP 不为空时在右下角绘制序号
     */
    public Bitmap mergeBitmap(Bitmap bitmap, Bitmap bitmap1, Integer importantP) {
        int orignIconDrawablew = 0;
        int size = 0;
        int id = 0;
        id = ResourceUtil.getResources(appContext).getIdentifier("icon", "drawable", appContext.getPackageName());
        orignIconDrawablew = ResourceUtil.getResources(appContext).getDrawable(id).getIntrinsicWidth();
        // The target size is the launcher's large icon size, or 72 below API 11.
        if (Build.VERSION.SDK_INT > 10) {
            size = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        } else {
            size = 72;
        }
        // When the app's own "icon" drawable is wider than that size and bitmap does not already
        // have it, the size becomes the smaller of the drawable width and bitmap's width; e.g.
        // launcher 144, drawable 192, bitmap 180 gives 180.
        if (orignIconDrawablew > size && bitmap.getWidth() != size) {
            if (orignIconDrawablew >= bitmap.getWidth()) {
                size = bitmap.getWidth();
            } else {
                size = orignIconDrawablew;
            }
        }

        int targetWidth = 0 + size;
        int targetHeight = 0 + size;
        Bitmap bitmap_new = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap_new);
        Rect resource = new Rect(0, 0, bitmap_new.getWidth() - 0,
                bitmap_new.getHeight() - 0);
        Rect source = new Rect(0, 0, bitmap_new.getWidth(),
                bitmap_new.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        int bgW = bitmap_new.getWidth();
        int logoOriW = bitmap1.getWidth();
        int logoOriH = bitmap1.getHeight();
        Rect logo_source = new Rect(0, 0, logoOriW, logoOriH);
        Rect logoRect = new Rect(0, 0, size, size);
        Bitmap bitmap_result = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);
        // The canvas is pointed at bitmap_result. The top-left size x size region of bitmap is
        // drawn first, then bitmap1 stretched over the same square, so bitmap1 is the overlay.
        cv.setBitmap(bitmap_result);
        cv.drawBitmap(bitmap, source, resource, paint);
        cv.drawBitmap(bitmap1, logo_source, logoRect, paint);

        //角标数字
        if (importantP != null){

            paint.setTextSize(DensityUtil.dp2px(appContext, 14.0F));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            // A non-zero value from ResourceUtil.getColor is used as the colour itself; 0 falls
            // back to the fixed hex colour.
            int shortCutColorId = ResourceUtil.getColor(appContext,"shortcut_num");

            if(shortCutColorId == 0){
                paint.setColor(Color.parseColor("#7345dd"));
            }else {
                paint.setColor(shortCutColorId);
            }

            //计算文字宽高
            String text = importantP + 1 + "";
            // importantP + 1 is added as numbers before the "" turns it into text, so space 0 is
            // drawn as "1".
            int textHeight = getTextHeight(text, paint);
            int textWidth = getTextWidth(text, paint);

            // The text is centred horizontally on a point 12 dp from the right edge, moved 1 dp
            // right. Its baseline sits textHeight/2 below a point 12 dp above the bottom.
            cv.drawText(text, targetWidth - DensityUtil.dp2px(appContext, 12.0F) - textWidth/2 + DensityUtil.dp2px(appContext, 1.0F),
                     targetHeight - DensityUtil.dp2px(appContext, 12.0F) + textHeight/2, paint);
        }

        cv.drawBitmap(bitmap_new, size, size, paint);
        bitmap_new.recycle();
        return bitmap_result;
    }

    public JSONObject encodeRequest(Context context,JSONObject object){
         if(object != null){
            try {
                // Adds uqid and cqid. A null object is returned unchanged, and a failing put is
                // logged, returning the object as it is.
                object.put("uqid",getUqid(context));
                object.put("cqid",getCqid(context));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * 将尚未导入的 Google 相关应用导入引擎，并记录已导入的包名
     */
    public void initGoogleApps(Context context,int userId) {
        String[] googlePkg = ApkInfoHelper.wearablePackages;
        SharedPreferences settingPref = context.getSharedPreferences("GoogleList", Context.MODE_PRIVATE);

        // The record key is google_play_all for user 0 and google_play_all<userId> for other
        // users. The value is a comma-separated list of the packages already imported.
        String list = settingPref.getString("google_play_all"+(userId>0?userId:""), null);
        Log.d(TAG, "" + list);
        StringBuffer sb = new StringBuffer();

        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        boolean hasDes = false;
        List<String> entity = new ArrayList<>();
        if (list != null) {
            // Only the packages of wearablePackages missing from the record are tried; without a
            // record, all of them are.
            String installed[] = list.split(",");
            if (installed != null) {
                for (String pkg : googlePkg) {
                    boolean has = false;
                    for (String entiPkg : installed) {
                        if (pkg.equals(entiPkg)) {
                            has = true;
                        }
                    }
                    if (!has) {
                        entity.add(pkg);
                    }
                }
            }
        } else {
            for (String pkg : googlePkg) {
                entity.add(pkg);
            }
        }
        if (entity.size() <= 0) {
            Log.d(TAG, "return");
            return;
        }
        int i = 0;
        for (i = 0; i < entity.size(); i++) {
            String pkg = entity.get(i);
            Intent intent = null;
            try {
                intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            } catch (Exception e) {
            }
            // A package is imported only when it has a launch intent on the device and
            // ArmAppManager accepts it. getInstalledApkPath reads appContext.
            if (intent != null && ArmAppManager.isArm32Apk(context, pkg, null)) {
                String plugPkg = getInstance().getInstalledApkPath(pkg);
                boolean result = PlatformSdk.getInstance().makeAppCacheNew(context, plugPkg, false, userId);
                if (result) {
                    // Separators: when a record exists, every new name gets a leading comma;
                    // otherwise the first has none. E.g. record "a" plus new b and c gives
                    // "a,b,c"; no record plus b and c gives "b,c".
                    if(list != null || hasDes){
                        sb.append("," + pkg);
                    }else {
                        sb.append(pkg);
                        hasDes = true;
                    }
                }
            }
        }
        // Packages that failed to import are not written to the record, so they are tried again on
        // the next call.
        settingPref.edit().putString("google_play_all"+(userId>0?userId:""), (list != null ? list : "") + sb.toString()).commit();
    }

    /**
     * 检查应用带有的第三方登录 SDK，并把对应的登录应用导入同一空间
     */
    public void checkAndImportLoginSdk(Context context, String packageName, int id, boolean launchCmd) {
        if (context == null)
            return;

        if (packageName != null) {
            // key walks loginActivities and loginSdkPackages together, and each login app is
            // considered on its own.
            for (int key = 0; key < loginActivities.length; key++) {
                boolean importSdk = hasLoginSdk(context, packageName, key);

                // Index 3 is also imported for three listed apps that fail the activity check.
                if (key == 3 && !importSdk) {
                    if (
                            TextUtils.equals("cn.quarkblockchain.lianxin", packageName)
                                    || TextUtils.equals("com.yundongquan.sya", packageName)
                                    || TextUtils.equals("com.y100824710.zar", packageName)
                            ) {
                        importSdk = true;
                    }
                }

                if (importSdk) {
                    // Index 0: when the first login package has no launch intent, the alternative
                    // package is imported instead, if ArmAppManager accepts it, and no game entry
                    // is added. hasLoginSdk(0) accepts either package.
                    if(key == 0){
                        PackageManager pm = context.getPackageManager();
                        Intent intent = null;
                        try {
                            intent = pm.getLaunchIntentForPackage("com.facebook.katana");
                        } catch (Exception e) {
                        }
                        if (intent == null) {
                            boolean has = ArmAppManager.isArm32Apk(context, "com.facebook.orca", null);
                            if (has) {
                                addAppInternal(context, "com.facebook.orca", id, launchCmd);
                            }
                            continue;
                        }
                    }

                    Log.d(TAG, "checkAndImportLoginSdk: " + loginSdkPackages[key]);
                    GameInfo sg;
                    // For the index-3 package: when the app is outside the main engine and an
                    // inner apk copy of that package exists, that copy is installed into the
                    // space. This is skipped when the plugin manager already has the package from
                    // exactly that path.
                    if (!shortcutHelper.isInMainEngine(context, packageName, id) && TextUtils.equals("com.tencent.mm", loginSdkPackages[key])
                            && new File(ArmAppManager.getInnerApkPath(context, "com.tencent.mm")).exists()) {
                        String mCachePath = ArmAppManager.getInnerApkPath(context, "com.tencent.mm");
                        File wxFile = new File(mCachePath);
                        Log.d(TAG, "checkAndImportLoginSdk:" + wxFile.exists());
                        if (!wxFile.exists()) {
                            continue;
                        }
                        PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(id, "com.tencent.mm", 0);
                        if (packageInfo == null || !TextUtils.equals(packageInfo.applicationInfo.sourceDir, mCachePath)) {
                            PlatformSdk.getInstance().makeAppCacheNew(context, mCachePath, true, id, true);
                        }
                        // Without launchCmd only the install happens. With it, a game entry is
                        // added when shouldAddGameOf returns one.
                        if (!launchCmd) {
                            continue;
                        }
                        sg = shortcutHelper.shouldAddGameOf(loginSdkPackages[key], id);
                        if (sg == null) {
                            continue;
                        }
                    } else {
                        boolean armMatch = ArmAppManager.isArm32Apk(context, loginSdkPackages[key], null);
                        Log.d(TAG, "checkAndImportLoginSdk: armMatch = " + armMatch + ", " + loginSdkPackages[key]);
                        if (!armMatch) {
                            continue;
                        }
                        // Other login apps are installed from their device copies through
                        // addAppInternal, which skips ones already present in the space.
                        addAppInternal(context, loginSdkPackages[key], id, launchCmd);
                        if (!launchCmd) {
                            continue;
                        }
                        sg = shortcutHelper.shouldAddGameOf(loginSdkPackages[key], id);
                        if (sg == null) {
                            continue;
                        }
                    }
                    shortcutHelper.addGame(sg);
                }
            }
            // This package is imported into the space whenever packageName is non-null, whatever
            // login SDKs the app has, provided ArmAppManager accepts it.
            boolean has = ArmAppManager.isArm32Apk(context, "com.tencent.mobileqq", null);
            if(has){
                addAppInternal(context, "com.tencent.mobileqq", id, false);
            }

            // For an app in pluginPackages with launchCmd set, the game entry of the package
            // imported just above is added as well.
            if (launchCmd) {
                String[] pluginPkgs = pluginPackages;
                for (String p : pluginPkgs) {
                    if (p.equals(packageName)) {
                        GameInfo sg = shortcutHelper.shouldAddGameOf("com.tencent.mobileqq", id);
                        if (sg != null) {
                            shortcutHelper.addGame(sg);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void sendMessage(Message msg) {
        Handler handler;
        // Handler priority is A, then B, then C. With none set, the message is dropped.
        if (handlerA != null) {
            handler = handlerA.getHandler();
        } else if (handlerB != null) {
            handler = handlerB.getHandler();
        } else if (handlerC != null) {
            handler = handlerC.handler;
        } else {
            return;
        }

        handler.sendMessage(msg);
    }

    /**
     * Setting B clears A so that B becomes the target. setPlatformGameActivity leaves A and B
     * alone, so C receives messages only while neither is set.
     */
    public void setShortcutActivity(ShortcutActivity handlerB) {
        this.handlerB = handlerB;
        setContext(this.handlerB);
        handlerA = null;
    }

    public void setPlatformGameActivity(PlatformGameActivity handlerC) {
        this.handlerC = handlerC;
        setContext(this.handlerC);
    }

    public void addShortCut(AppInfo app) {
        // needChecked true: an existing shortcut stops creation and shows the shortcut_exists
        // toast.
        createShortcutInternal(app,true);
    }

    public void createShortcutInternal(AppInfo app,boolean needChecked) {
        // appContext must already be set. The cid 0 check below enables the overlay icon branch.
        String packageName = appContext.getPackageName();
        boolean apkHasAdd = false;
        if (app.cid == 0) {
            apkHasAdd = true;
        }

        String appName = "";
        if (!app.rename) {
            // Label when not renamed: before API 26, on devices other than the display build and
            // models tested here, uid+1 carriage returns are inserted after the first character,
            // e.g. "Game" in space 1 becomes "G\r\rame". Labels for different spaces then differ
            // as strings; one tested manufacturer keeps the plain name.
            if (Build.VERSION.SDK_INT < 26 && !("Meizu".equalsIgnoreCase(DeviceIdUtils.getManufacturer()) && Build.DISPLAY.toLowerCase().contains("Flyme".toLowerCase())) && !zukModelList.contains(DeviceIdUtils.getModel())) {
                if ("samsung".equalsIgnoreCase(DeviceIdUtils.getManufacturer())) {
                    appName = app.getAppName();
                } else {
                    StringBuilder appNameBuilder = new StringBuilder(app.getAppName());
                    for (int i = 0; i < app.getUid() + 1; i++) {
                        appNameBuilder.insert(1, "\r");
                    }
                    appName = appNameBuilder.toString();
                }
            } else {
                // On API 26+, and on the tested display build or listed models, the label is
                // "<name> <uid+1>", e.g. "Game 2" for uid 1.
                appName = app.getAppName() + " " + (app.getUid() + 1);
            }
        } else {
            appName = app.getAppName();
        }
        Log.d(TAG, "appName = " + appName);
        String insertName = getShortcutName(appContext,appName);
        // With needChecked, an existing shortcut (status 0) sets not_remind, shows the
        // shortcut_exists toast and stops before anything is created.
        if (needChecked) {
            int status =  getShortcutStatus(appContext,insertName);
            Log.d(TAG, "addShortCut shortcutStatus = " + status);
            if (status == 0) {
                SharedPreferences shortcutPrefs = appContext.
                        getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
                shortcutPrefs.edit().putBoolean("not_remind", true).apply();
                Log.d(TAG, "has added shortCut");
                int id = appContext.getResources().getIdentifier("shortcut_exists", "string", packageName);
                ToastUtil.show(appContext, appContext.getResources().getString(id));
                return;
            }
        }

        try {
            // Legacy launcher broadcast. The "duplicate" extra set to false asks the launcher not
            // to add a second copy.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int icon = 0;
            try {
                ApplicationInfo tmp = appContext.getPackageManager().getApplicationInfo(packageName, 0);
                icon = tmp.icon;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "GameUtil/addShortCut:" + e.toString());
            }
            /* 不允许重复创建 */
            shortcut.putExtra("duplicate", false);

            // Icon source order: the AppInfo bitmap, then the IconCache entry for the icon path,
            // then decoding a local, non-http icon path and caching the result.
            Bitmap iconBitmap = null;

            Bitmap sourceBitmap = null;
            String iconPath = app.getIconPath();
            if (app.getAppIcon() != null) {
                sourceBitmap = app.getAppIcon();
            } else {
                sourceBitmap = IconCache.get(appContext).getBitmap(app.getIconPath());
            }
            if (sourceBitmap == null && iconPath != null && iconPath.length() > 0 && !iconPath.toLowerCase().startsWith("http")) {
                if (new File(iconPath).exists()) {
                    sourceBitmap = BitmapFactory.decodeFile(iconPath);
                    IconCache.get(appContext).putBitmap(app.getIconPath(), sourceBitmap);
                }
            }

            // Fallback icon: this app's own icon resource, or id 0 when it could not be read.
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                    appContext.getApplicationContext(), icon);

            // Without any source bitmap, iconBitmap stays null and the shortcut uses the resource
            // icon.
            if (sourceBitmap != null) {
                int iconSize = 72;
                if (Build.VERSION.SDK_INT > 10) {
                    iconSize = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
                } else {
                    iconSize = 72;
                }

                int frontDrawableId = ResourceUtil.getResources(appContext).getIdentifier("icon_front",
                        "drawable", packageName);
                int drawableWidth = ResourceUtil.getResources(appContext).getDrawable(frontDrawableId).getIntrinsicWidth();
                Log.d(TAG, "addShortCut iconSize:" + iconSize + ", drawable size = " + drawableWidth + ", bm Width() = " + sourceBitmap.getWidth());
                // The source is scaled to the launcher icon size. It is then clipped to a rounded
                // square with a 12 px radius by painting the square and drawing the icon with
                // SRC_IN.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, iconSize, iconSize, true);
                //圆角
                iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(iconBitmap);
                Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, iconSize, iconSize);
                RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xFF424242);
                canvas.drawRoundRect(rectF, 12, 12, paint);
                paint.setXfermode(new
                        PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(scaledBitmap, rect, rect, paint);

                int backDrawableId = ResourceUtil.getResources(appContext).getIdentifier("icon_front_blank_old",
                        "drawable", packageName);

                // When cid is 0 and the icon_front_blank_old drawable exists, the rounded icon is
                // replaced by mergeBitmap of the scaled source and that overlay, with the space
                // number drawn 1-based.
                if (apkHasAdd && backDrawableId != 0) {
                    Bitmap backBitmap = BitmapFactory.decodeResource(ResourceUtil.getResources(appContext), backDrawableId);
                    if (backBitmap != null) {
                        iconBitmap = mergeBitmap(scaledBitmap, backBitmap, app.getUid());
                    }
                }
            }

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, insertName);
            if (iconBitmap != null) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
                // The final icon is also saved as game_res/3rd/icon/<pkg>_sc.png under
                // getBackupPath.
                saveBitmap(iconBitmap, getBackupPath(appContext) + "game_res/3rd/icon/" + app.getAppPackageName() + "_sc.png");
            } else {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            }

            // The launch intent targets ShortcutActivity and carries the app's identifiers.
            // "unique" holds the creation time, so two shortcuts never carry identical intents.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            intent.putExtra("gameid", app.getGameId());
            intent.putExtra("savePath", app.getPath());
            intent.putExtra("gamelib", app.getAppPackageName());
            intent.putExtra("flag", app.getFlag());
            intent.putExtra("user", app.getUid());
            intent.putExtra("unique", System.currentTimeMillis());
            intent.setClass(appContext, ShortcutActivity.class);
            // This extra is the marker that hasShortcut and getShortcutStatus search for in the
            // launcher's stored intent.
            intent.putExtra("lbExtraName", "lbExtra");
            intent.putExtra("arm64",app.isArm64());
            Log.d(TAG, "addShortCut currentLauncherPackage:" + getLauncherPackage(appContext));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            // Sent on every release, and the name is recorded locally at once, so
            // checkShortcutRecord reports it from now on.
            appContext.sendBroadcast(shortcut);
            checkShortcutRecord(appContext,insertName);

            // On API 26+ pinning is requested as well. The label doubles as the shortcut id, so
            // labels from different spaces must differ, as the rules above make them.
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager shortcutManager = appContext.getSystemService(ShortcutManager.class);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(appContext, insertName)
                            .setActivity(new ComponentName(appContext.getPackageName(), "com.mibelor.maid.gbm37ar47edvw"))
                            .setIcon(iconBitmap != null ? Icon.createWithBitmap(iconBitmap) : Icon.createWithResource(appContext, icon))
                            .setShortLabel(insertName)
                            .setIntent(intent)
                            .build();
                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                }
            }

            SharedPreferences shortcutPrefs = appContext.
                    getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);

            // Status is read again right after the request. Status 0 sets not_remind and sends the
            // success event; otherwise the label is kept as shortcut_name.
            if (needChecked && getShortcutStatus(appContext,insertName) == 0) {
                shortcutPrefs.edit().putBoolean("not_remind", true).apply();
                Log.d(TAG, "has added shortCut");
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put can throw JSONException; the outer catch logs it and skips the
                // event.
                jsonObject.put("pkg",app.getAppPackageName());
                jsonObject.put("uid",app.getUid());
                EventTracker.getInstance().newEvent().setName("创建桌面快捷方式成功")
                        .setSubType(10000)
                        .setExtra(jsonObject.toString())
                        .sendNow(appContext);

            } else {
                shortcutPrefs.edit().putString("shortcut_name", insertName).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting A clears B; C is left as it is.
     */
    public void setPayDialogActivity(PayDialogActivity handlerA) {
        this.handlerA = handlerA;
        setContext(this.handlerA);
        handlerB = null;

    }

    public void copyFile(File from, File to) throws Exception {
        Log.d(TAG, "copyFile " + from.getPath() + " to " + to.getPath());
        // Returns on equal paths because opening the output first would truncate the source before
        // it is read. An existing target is overwritten.
        if (from.getPath().equals(to.getPath())) {
            return;
        }
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(to));
        BufferedInputStream fus = new BufferedInputStream(new FileInputStream(from));

        byte[] buffer = new byte[8192];
        int c;

        while ((c = fus.read(buffer)) != -1) {
            fos.write(buffer, 0, c);
        }
        fus.close();
        fos.flush();
        fos.close();

    }


    /**
     * 把应用记录到多开空间，更新应用列表状态并按需发送刷新广播
     */
    public void addAppToCfgAndHandleMultiSp(String pkg, String ffhPkg, int uid, Context context, boolean addCmd) {
        Log.d(TAG, "addAppToCfgAndHandleMultiSp: pkg = " + pkg + ", uid = " + uid);
        // Runs only for a non-empty package and a space above 0; nothing happens for space 0.
        if (!TextUtils.isEmpty(pkg) && uid > 0) {
            getInstance().getInstalledApkPathFor(context, pkg);
            PrefsUtil.putInt(context, "ext_app_info", "enabled", 1);
            //添加到多用户进行存储
            PlatformSdk.getInstance().handleMultiResult(context, 1, pkg, uid, true, ffhPkg);

            // has_delete_recomm_mm becomes true for the one chat package named here or any package
            // VersionManager marks compatible. Nothing here clears it.
            if (TextUtils.equals(pkg, "com.tencent.mm") || VersionManager.getInstance().isCompatible(context, pkg)) {
                PrefsUtil.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
            }
            Boolean booleanSpValue = PrefsUtil.getBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", false);
            GameInfo sg = VersionManager.getInstance().findGame(pkg, uid, false);
            VersionManager vm = VersionManager.getInstance();
            // When the app is already listed for uid, its entry gets dstatus 1 and the engine
            // name.
            boolean appExist = vm.existsInAppList(pkg, -1, 0, uid);
            if (appExist) {
                //appList存在改变状态
                Map<String, String> map = new HashMap<>();
                map.put("dstatus", String.valueOf(1));
                map.put("ffhpkg", ffhPkg);
                vm.updateApp("", pkg, map, vm.getListKey(uid), true);
            }
            if (addCmd) {
                // The refresh broadcast's action is this app's package name plus VersionManager's
                // suffix, with TYPE_REFRESH as "type".
                Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                intent.putExtra("type", VersionManager.TYPE_REFRESH);
                context.sendBroadcast(intent);
            }
            Log.d(TAG, "call: sg = " + sg + ", booleanSpValue = " + booleanSpValue + ", ffhPkg=" + ffhPkg);
        }
    }

    /**
     * 递归移动目录内容；keepSource 为 true 时改为复制
     */
    public void moveDir(String moveFrom, String moveTo, boolean keepSource) {
        Log.d(TAG, "moveDir " + moveFrom + " to " + moveTo);
        if (moveFrom == null || moveTo == null) {
            return;
        }

        File from = new File(moveFrom);
        File to = new File(moveTo);

        // The destination is created even when the source turns out to be missing.
        if (!to.exists() || !to.isDirectory()) {
            to.mkdirs();
        }

        if (!from.exists()) {
            return;
        }

        File[] filelist = from.listFiles();

        if (filelist == null) {
            return;
        }

        for (int i = 0; i < filelist.length; i++) {
            String tofilename = filelist[i].getAbsolutePath();

            if (filelist[i].isDirectory()) {
                // Skips a listing entry equal to the source itself, which would otherwise recurse
                // without end.
                if (tofilename.equals(moveFrom) || tofilename.equals(moveFrom + "/")) {
                    continue;
                }

                // Destination = moveTo + the part after moveFrom; e.g. moveFrom /a, moveTo /b and
                // child /a/x/y give /b/x/y.
                moveDir(tofilename, moveTo + tofilename.substring(moveFrom.length()), keepSource);
            } else {
                if (!keepSource) {
                    // renameTo only moves within one filesystem. Emptied source directories are
                    // not deleted.
                    filelist[i].renameTo(new File(moveTo + tofilename.substring(moveFrom.length())));
                } else {
                    try {
                        copyFile(filelist[i], new File(moveTo + tofilename.substring(moveFrom.length())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * No shortcut is created here. Names are changed in place: apps in space 0 with cid 0 get the
     * "mate" string appended, other spaces get " <uid+1>". The loop stops at the first app whose
     * shortcut exists, setting not_remind.
     */
    public void createShortcutsBatch(ArrayList<AppInfo> apps,
                                     Context context) {
        Log.d(TAG, "start ...");
        String packageName = context.getPackageName();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            if (!app.rename) {
                int id = 0;
                if(app.getUid() == 0){
                    id = context.getResources().getIdentifier("mate", "string", packageName);
                    boolean apkHasAdd = false;
                    if (app.cid == 0) {
                        apkHasAdd = true;
                    }
                    if (apkHasAdd && id != 0) {
                        String mateString = context.getResources().getString(id);
                        app.setAppName(app.getAppName()+mateString);
                    }
                }else {
                    app.setAppName(app.getAppName() + " " + (app.getUid() + 1));
                }
            }


            int result = getShortcutStatus(context,app.getAppName());

            Log.d(TAG, "shortCut result = " + result);
            if (result == 0) {
                SharedPreferences shortcutPrefs = context.
                        getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
                shortcutPrefs.edit().putBoolean("not_remind", true).apply();
                break;
            }
        }
        Log.d(TAG, "end ...");


    }

      public boolean copyInstalledApk(String pkg, String outName) {
        if (pkg == null || pkg.length() == 0)
            return false;

        String stringOut = outName;
        VersionManager vmGc = VersionManager.getInstance();
        // The default output comes from VersionManager.getApkOutPath, the same path removeApk
        // deletes.
        if (TextUtils.isEmpty(stringOut)) {
            stringOut = vmGc.getApkOutPath(pkg);
        }
        boolean rmStringOut = false;
        File fOut = new File(stringOut);
        // An existing output is replaced through "<out>.tmp" and a rename, as in copySharedPrefs,
        // so a failed copy leaves the old file.
        if (fOut.exists()) {
            rmStringOut = true;
            stringOut += ".tmp";
        }

        String stringIn = "/data/app/" + pkg;

        File fIn = new File(stringIn);
        fOut = new File(stringOut);
        PackageManager pm = appContext.getPackageManager();
        try {
            // The real path comes from ApplicationInfo.sourceDir, read through appContext. For an
            // unknown package the /data/app/<pkg> guess stays.
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            fIn = new File(ai.sourceDir);
            stringIn = fIn.getAbsolutePath();
        } catch (Exception e) {
            Log.d(TAG, "copyInstalledApk getApplicationInfo NameNotFound");
            e.printStackTrace();
        }

        if (!new File(stringOut).getParentFile().exists()) {
            new File(stringOut).getParentFile().mkdirs();
        }

        boolean needChangeStringIn = !fIn.exists();

        Log.d(TAG, "copyInstalledApk needGuess = " + needChangeStringIn);

        // The guess is probed as "<path>.apk", then "<path>-1.apk" through "<path>-99.apk"; the
        // first that exists is used.
        if (needChangeStringIn) {
            if (!(new File(stringIn + ".apk")).exists()) {
                for (int i = 1; i < 100; i++) {
                    if ((new File(stringIn + "-" + i + ".apk")).exists()) {
                        stringIn += ("-" + i + ".apk");
                        break;
                    }
                }
            } else {
                stringIn += ".apk";
            }
        }

        if (!(new File(stringIn)).exists()) {
            Log.d(TAG, "copyInstalledApk not find");
            return false;
        }

        Log.d(TAG, "copyInstalledApk in:" + stringIn);
        Log.d(TAG, "copyInstalledApk out:" + stringOut);
        try {
            copyFile(new File(stringIn), fOut);
            // Strips ".tmp" to rename the copy over the original output name.
            if (rmStringOut) {
                int suffixWord = stringOut.lastIndexOf(".tmp");
                String tmpFileStringOut = stringOut.substring(0, suffixWord);
                fOut.renameTo(new File(tmpFileStringOut));
            }
        } catch (Exception e) {
            Log.d(TAG, "copyInstalledApk copy error");
            e.printStackTrace();
            return false;
        }
        return true;
    }
     public void importLoginSdk(Context context, String pkg, int id) {
        checkAndImportLoginSdk(context, pkg, id, false);
    }

    /**
     * 结束 ps 输出中包含 key 的进程（父进程为 1，或 bWarningAlso 时非本进程）
     */
    public void killProcessByName(String key, boolean bWarningAlso) {
        if (key == null || key.length() == 0) {
            return;
        }
        BufferedReader bf = null;
        try {
            Process p = Runtime.getRuntime().exec("/system/bin/sh -c ps");
            bf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String s = null;
            while ((s = bf.readLine()) != null) {
                String allList[] = s.split(" ");
                if (s.indexOf(key) >= 0) {
                    String pidString = "-1";
                    int count = 0;
                    // Non-empty tokens are counted: token 1 is taken as the pid and token 2 as the
                    // parent pid, as in ps's usual USER PID PPID layout. E.g. "u0_a1  1234  1 ...
                    // name" kills 1234.
                    for (int i = 0; i < allList.length && count < 3; i++) {
                        if (allList[i].length() > 0) {
                            if (count == 1) {
                                pidString = allList[i];
                            }

                            // A parent pid of 1 always kills. With bWarningAlso, any pid other
                            // than this process's own is killed. killProcess only reaches
                            // processes running under this app's uid.
                            if (count == 2 && (allList[i].equals("1")
                                    || (bWarningAlso && (Integer.parseInt(pidString) != android.os.Process
                                    .myPid())))) {
                                android.os.Process.killProcess(Integer
                                        .parseInt(pidString));
                                break;
                            }

                            count++;
                        }
                    }
                }
            }// end while
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 递归结束指定进程的子进程
     */
    public void killProcessTree(int user) {
        BufferedReader bf = null;
        try {
            List<Integer> processid = new ArrayList<>();
            // The pid passed as user seeds a queue. Each round reruns ps, kills every line whose
            // parent column equals the queue head, and queues those children, so the whole subtree
            // goes breadth-first. 0 or below does nothing.
            String mainProcessUser = findMainProcessUser(appContext);
            if (user > 0) {
                processid.add(user);
            }
            while (true) {
                if (processid.size() <= 0) {
                    break;
                }
                if (bf != null) {
                    bf.close();
                }
                Process p = Runtime.getRuntime().exec("/system/bin/sh -c ps");
                bf = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = null;
                int pid = processid.get(0);
                String pidText = String.valueOf(pid);
                List<Integer> sonList = new ArrayList<>();
                while ((s = bf.readLine()) != null) {
                    String[] allLineList = s.split(" ");
                    // indexOf matches the pid text anywhere in the line, e.g. 12 also matches 123;
                    // only the parent-column check then decides.
                    int tindex = s.indexOf(pidText);
                    if (tindex >= 0) {
                        String pidString = "-1";
                        int count = 0;
                        for (int i = 0; i < allLineList.length && count < 3; i++) {
                            if (allLineList[i].length() > 0) {
                                if (count == 1) {//1是pid
                                    pidString = allLineList[i];
                                }
                                if (count == 2 && allLineList[i].equals(pidText)) {//2是ppid，结束子进程
                                    android.os.Process.killProcess(Integer.parseInt(pidString));
                                    sonList.add(Integer.parseInt(pidString));
                                    break;
                                }
                                count++;
                            }
                        }
                    } else {
                        // A line without the pid text is killed when it belongs to the main
                        // process's user, is not the main or ":platform.gameplugin" process, and
                        // has parent pid 1.
                        int lastStringIndex = s.lastIndexOf(" ");
                        if (lastStringIndex > 0) {
                            int lineFinalWordOffset = lastStringIndex + 1;
                            String lineFinal = s.substring(lineFinalWordOffset);

                            lineFinal.replaceAll(" ", "");
                            String lineStart = allLineList[0].replaceAll(" ", "");

                            String lineUser = lineStart;
                            String packageName = appContext.getPackageName();
                            boolean isMainProcessLine = lineFinal.equals(packageName) ||
                                    lineFinal.contains(packageName + ":platform.gameplugin");
                            boolean isMainChildThread = lineUser.equals(mainProcessUser);
                            if (!isMainProcessLine &&
                                    isMainChildThread) {
                                int count = 0;
                                String pidString = null;
                                for (int i = 0; i < allLineList.length; i++) {
                                    if (allLineList[i].length() > 0) {
                                        if (count == 1) {
                                            pidString = allLineList[i];
                                        }
                                        if (count == 2) {
                                            if (Integer.parseInt(allLineList[i]) == 1) {
                                                if (pidString != null) {
                                                    android.os.Process.killProcess(Integer
                                                            .parseInt(pidString));
                                                }

                                            }
                                        }
                                        count++;
                                    }
                                }

                            }

                        }
                    }
                }// end while
                // The head is dequeued only after the full ps pass, and its children are appended
                // behind the remaining entries.
                processid.remove(0);
                if (sonList.size() > 0) {
                    for (int i = 0; i < sonList.size(); i++) {
                        processid.add(sonList.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception e) {
                }
            }
        }
    }



    /**
     * 应用是否带有指定登录 SDK 的入口，且对应的登录应用可启动
     */
    public boolean hasLoginSdk(Context context, String pkg, int plugId) {
        boolean hasLoginSdk = false;
        // Each case first checks the activity list for index plugId, then whether the matching
        // login app has a launch intent. Case 0 accepts either of two packages. An index outside
        // 0..6 gives false.
        switch (plugId) {
            case 0: {
                hasLoginSdk = activityExists(context, pkg, loginActivities[plugId], false);
                if (!hasLoginSdk)
                    return hasLoginSdk;

                Intent intent = null;
                PackageManager pm = context.getPackageManager();

                try {
                    intent = pm.getLaunchIntentForPackage("com.facebook.katana");
                } catch (Exception e) {
                }

                if (intent == null) {
                    try {
                        intent = pm.getLaunchIntentForPackage("com.facebook.orca");
                    } catch (Exception e) {
                    }
                }
                if (intent != null) {
                    return true;
                }
                return false;
            }

            case 1: {
                hasLoginSdk = activityExists(context, pkg, loginActivities[plugId], false);
                if (!hasLoginSdk)
                    return hasLoginSdk;

                Intent intent = null;
                PackageManager pm = context.getPackageManager();

                try {
                    intent = pm.getLaunchIntentForPackage("com.twitter.android");
                } catch (Exception e) {
                }
                if (intent != null) {
                    return true;
                }
                return false;
            }

            case 2: {
                hasLoginSdk = activityExists(context, pkg, loginActivities[plugId], false);
                if (!hasLoginSdk)
                    return hasLoginSdk;
                Intent intent = null;
                PackageManager pm = context.getPackageManager();

                try {
                    intent = pm.getLaunchIntentForPackage("com.evernote");
                } catch (Exception e) {
                }

                if (intent != null) {
                    return true;
                }
                return false;
            }

            case 3: {
                // Index 3's entry is relative, so the app's package is prefixed before splitting.
                // The second alternative keeps its leading dot and is expanded by
                // activityExistsExe.
                hasLoginSdk = activityExists(context, pkg, pkg + loginActivities[plugId], false);
                if (!hasLoginSdk)
                    return hasLoginSdk;

                Intent intent = null;
                PackageManager pm = context.getPackageManager();

                try {
                    intent = pm.getLaunchIntentForPackage("com.tencent.mm");
                } catch (Exception e) {
                }

                if (intent != null) {
                    return true;
                }
                return false;
            }

            case 4: {
                hasLoginSdk = activityExists(context, pkg, loginActivities[plugId], false);
                if (!hasLoginSdk)
                    return hasLoginSdk;

                Intent intent = null;
                PackageManager pm = context.getPackageManager();

                try {
                    intent = pm.getLaunchIntentForPackage("com.tencent.mobileqq");
                } catch (Exception e) {
                }

                if (intent != null) {
                    return true;
                }
                return false;
            }
            case 5: {
                // Index 5 is prefixed the same way, and the launch check uses loginSdkPackages[5].
                hasLoginSdk = activityExists(context, pkg, pkg + loginActivities[plugId], false);
                if (!hasLoginSdk)
                    return hasLoginSdk;

                Intent intent = null;
                PackageManager pm = context.getPackageManager();

                try {
                    intent = pm.getLaunchIntentForPackage(loginSdkPackages[plugId]);
                } catch (Exception e) {
                }

                if (intent != null) {
                    return true;
                }
                return false;
            }

            case 6: {//新浪
                hasLoginSdk = activityExists(context, pkg, loginActivities[plugId], false);
                if (!hasLoginSdk)
                    return hasLoginSdk;

                Intent intent = null;
                PackageManager pm = context.getPackageManager();

                try {
                    intent = pm.getLaunchIntentForPackage(loginSdkPackages[plugId]);
                } catch (Exception e) {
                }

                if (intent != null) {
                    return true;
                }
                return false;
            }
        }

        return hasLoginSdk;
    }

    public boolean hasGmsMetaData(String pkgIn, Context context) {


        // A null or listed package returns false before any lookup.
        boolean tag = isInWhiteList(pkgIn);
        if (tag) {
            return false;
        }

        boolean rtn = false;
        String gmsVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {

                ApplicationInfo appInfo = pm.getApplicationInfo(pkgIn,
                        PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Bundle bd = appInfo.metaData;
                    if (bd != null) {
                        // True when the app's meta-data contains the gms version key, whatever its
                        // value. A missing package is logged and gives false.
                        rtn = bd.containsKey("com.google.android.gms.version");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, pkgIn + " " + rtn + " =" + gmsVersion);


        return rtn;
    }

    public String getFileMd5(String path) {

        if (path == null || path.length() == 0)
            return null;

        File f = new File(path);
        if (!f.exists())
            return null;

        final int BUFFER_SIZE = 1024;

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[BUFFER_SIZE];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(f);
            while ((len = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            byte[] btInput = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < btInput.length; i++) {
                // Each byte becomes two lower-case hex digits: (b & 0xff) + 0x100 has three, and
                // the first is dropped, which keeps leading zeros; e.g. 0x0a -> 0x10a -> "10a" ->
                // "0a". null for a missing file or a read failure.
                hexString.append(Integer.toString((btInput[i] & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCurrentVersion(String channel) {
        String key = channel;
        String packageKey = InitialData.getPackageKey(channel);
        // Compares the stored "current_<channel>_version" with the int meta-data
        // "<packageKey>Version", reading through appContext.
        String result = getCurrentVersionByKey(appContext, key, "current_" + channel + "_version", packageKey + "Version");
        Log.v(TAG, "getCurrentVersionByKey  " + channel + ":" + result);
        return result;
    }

    public void initPlugin(Context context) {
        synchronized (syncLock) {
            if (!pluginLoaded) {
                try {
                    PluginManager pluginManager = PluginManager.getInstance();
                    // The same Application object is passed for both init arguments.
                    pluginManager.init((Application) context.getApplicationContext(), (Application) context.getApplicationContext());
                    pluginManager.start((Application) context.getApplicationContext());
                    // A failed or incomplete start leaves pluginLoaded false, so a later call
                    // tries again.
                    if (pluginManager.isLoaded())
                        pluginLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Context getContext() {
        return appContext;
    }

    public boolean copyInstalledApk(String pkg) {
        return copyInstalledApk(pkg, null);
    }

    public String getTotalMemory() {
        BufferedReader br = null;
        long total = 0;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = br.readLine();
            String[] values = line.split("\\s+");
            // The first /proc/meminfo line is "MemTotal: <n> kB"; splitting on whitespace puts the
            // kB figure in values[1]. A read failure leaves 0, reported as "0KB".
            total = Long.valueOf(values[1]);
        } catch (Exception e) {

        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {

            }
        }

        // Below 1024 kB the result is "<n>KB", below 1024*1024 whole megabytes, otherwise GB with
        // two decimals; e.g. 3,854,000 kB gives "3.68GB".
        if (total < 1024)
            return String.valueOf(total) + "KB";
        else if (total < 1024 * 1024)
            return String.valueOf(total / 1024) + "MB";

        float fTotalG = (float) (total / 1024.f / 1024.f);

        return String.format(Locale.ENGLISH, "%.2fGB", fTotalG);
    }


    public String getInstalledApkPath(String str) {
        if (str == null || str.length() == 0)
            return null;

        String path = "/data/app/" + str;

        boolean newMethod = false;

        int version = Build.VERSION.SDK_INT;
        // From API 21 the fallback layout is "<pkg>-<n>/base.apk", before it "<pkg>.apk" or
        // "<pkg>-<n>.apk".
        if (version >= 21) {
            newMethod = true;
            path = "/data/app/" + str;
        }

        String pathbk = "/data/app/" + str + ".apk";
        if (newMethod) {
            path = "/data/app/" + str;
            pathbk = "/data/app/" + str + "-1/base.apk";
        }

        // sourceDir from the package manager wins when the package is known, and also replaces the
        // fallback.
        try {
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(str, 0);
            path = new File(ai.sourceDir).getAbsolutePath();
            pathbk = path;
        } catch (Exception e) {
            Log.e(TAG, "getInstalledApkPath: has exception = " + e.getMessage());
        }

        if ((new File(path)).exists()) {
            return path;
        }

        if ((new File(pathbk)).exists()) {
            return pathbk;
        }

        // Probes suffixes 1 to 99. If none exists, path is unchanged and the final existence check
        // fails, giving null.
        for (int i = 1; i < 100; i++) {
            if (!newMethod) {
                if ((new File(path + "-" + i + ".apk")).exists()) {
                    path += ("-" + i + ".apk");
                    break;
                }
            } else {
                if ((new File(path + "-" + i + "/base.apk")).exists()) {
                    path += ("-" + i + "/base.apk");
                    break;
                }
            }
        }

        pathbk = path;
        if ((new File(pathbk)).exists()) {
            return pathbk;
        }

        Log.d(TAG, "getInstalledApkPath not find");

        return null;
    }


    /**
     * Collects device and app fields into JSON, skipping null or empty values; cqid, uqid and
     * abTest skip only null. The JSON is encrypted with AesCrypto's default key and URL-encoded.
     * "" when appContext is null or encryption fails.
     */
    public String getSdkDataParam() {
        String param = "";
        if (appContext == null)
            return param;

        String versionName = DeviceIdUtils.getSdkVersion();
        String firmwareVersion = DeviceIdUtils.getAndroidVersion();
        String androidModel = DeviceIdUtils.getModel();
        String androidImei = DeviceIdUtils.getImei(appContext);
        String androidIMSI = DeviceIdUtils.getImsi(appContext);
        String androidPhoneNumber = DeviceIdUtils.getPhoneNumber(appContext);
        String androidResolution = DeviceIdUtils.getScreenSize(appContext);
        String androidNetworkType = DeviceIdUtils.getNetworkType(appContext);
        String androidSign = getSignature(appContext);
        String androidTotalMem = getTotalMemory();
        String aid = DeviceIdUtils.getAndroidId(appContext);
        String uuid = PayUtil.getDeviceId(appContext);
        String androidLanguage = Locale.getDefault().getLanguage();
        String androidCountry = Locale.getDefault().getCountry();
        String channCqid = getCqid(appContext);
        String channUqid = getUqid(appContext);
        String abtest = GlobalConfig.getGroup(GlobalConfig.getDeviceCode(appContext));

        try {
            Log.d(TAG, "getSDKDataParam totalmem:" + androidTotalMem);
            JSONObject obj = new JSONObject();
            if (versionName != null && versionName.length() > 0)
                obj.put("sdkver", versionName);
            if (firmwareVersion != null && firmwareVersion.length() > 0)
                obj.put("andver", firmwareVersion);
            if (androidModel != null && androidModel.length() > 0)
                obj.put("model", androidModel);
            if (androidResolution != null && androidResolution.length() > 0)
                obj.put("screen", androidResolution);
            if (androidNetworkType != null && androidNetworkType.length() > 0)
                obj.put("nettype", androidNetworkType);
            if (androidPhoneNumber != null && androidPhoneNumber.length() > 0)
                obj.put("phonenum", androidPhoneNumber);
            if (androidImei != null && androidImei.length() > 0)
                obj.put("imei", androidImei);
            if (androidIMSI != null && androidIMSI.length() > 0)
                obj.put("imsi", androidIMSI);
            if (androidTotalMem != null && androidTotalMem.length() > 0)
                obj.put("meminfo", androidTotalMem);
            if (aid != null && aid.length() > 0)
                obj.put("aid", aid);
            if (uuid != null && uuid.length() > 0)
                obj.put("fp", uuid);
            if (androidLanguage != null && androidLanguage.length() > 0) {
                obj.put("language", androidLanguage);
            }
            if (androidCountry != null && androidCountry.length() > 0) {
                obj.put("country", androidCountry);
            }
            if (channCqid != null) {
                obj.put("cqid", channCqid);
            }
            if (channUqid != null) {
                obj.put("uqid", channUqid);
            }
            if (abtest != null) {
                obj.put("abTest", abtest);
            }


            if (androidSign != null && androidSign.length() > 0) {
                obj.put("sign", androidSign);
            }

            // pkg is the only field that is always present.
            obj.put("pkg", appContext.getPackageName());

            String jsonStr = obj.toString();
            param = URLEncoder.encode(AesCrypto.encryptWithDefaultKey(jsonStr), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    public String getBaseParam() {
        String param = "";
        if (appContext == null)
            return param;

        String versionName = DeviceIdUtils.getSdkVersion();
        String firmwareVersion = DeviceIdUtils.getAndroidVersion();
        String androidModel = DeviceIdUtils.getModel();
        String androidImei = DeviceIdUtils.getImei(appContext);
        String androidIMSI = DeviceIdUtils.getImsi(appContext);

        try {
            JSONObject obj = new JSONObject();
            if (versionName != null && versionName.length() > 0)
                obj.put("sdkver", versionName);
            if (firmwareVersion != null && firmwareVersion.length() > 0)
                obj.put("andver", firmwareVersion);
            if (androidModel != null && androidModel.length() > 0)
                obj.put("model", androidModel);
            if (androidImei != null && androidImei.length() > 0)
                obj.put("imei", androidImei);
            if (androidIMSI != null && androidIMSI.length() > 0)
                obj.put("imsi", androidIMSI);

            byte[] paramBytes = obj.toString().getBytes();
            // Base64 encodes without encryption. Base64.DEFAULT breaks lines every 76 characters,
            // and URL-encoding turns those breaks into %0A.
            String encodeParam = Base64.encodeToString(paramBytes, Base64.DEFAULT);
            param = URLEncoder.encode(encodeParam, "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    public int getMainVersion() {
        return VersionUtil.getMainVersion(appContext);
    }

     public void setContext(Context ctx) {
        if (ctx == null)
            return;

        // Only the application context is kept, so holding it does not keep an Activity alive.
        // Null input is ignored.
        appContext = ctx.getApplicationContext();
        if (appContext == null) {
            appContext = ctx;
        }
        // VersionManager is initialised with the original ctx, not the application context.
        shortcutHelper.init(ctx);
    }


    public int getCompatVersion() {
        return VersionUtil.getCompatVersion(appContext);
    }

     public boolean checkExternalStorage(Context context) {
        // Falls back to appContext when context is null.
        return GlobalConfig.useExternalStorage(context == null ? appContext : context);
    }



    public int getAppVersionFromO() {
        return VersionUtil.getAppVersion(appContext);
    }

    public String getSignature(Context context) {
        String result = "";
        try {
            PackageInfo sign = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Takes the first signing certificate as a hex string, cut to its first 128
            // characters; "" on failure.
            result = sign.signatures[0].toCharsString();
            if (result != null && result.length() > 128) {
                result = result.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getResVersion() {
        return VersionUtil.getResVersion(appContext);
    }

     public String getLauncherPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
                0);
        if (resolveInfo.activityInfo == null) {
            return "";
        }
        // With no default launcher chosen, the resolver activity of the "android" package answers,
        // which maps to "".
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            // 未设置默认桌面
            return "";

        } else {
            return resolveInfo.activityInfo.packageName;

        }
    }

    public int getLbcorePid() {
        int pid = -1;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            // Matches process names ending in "<own package>:lbcore"; -1 when none is running.
            // Only this app's processes are visible to the call.
            String processNeeded = appContext.getPackageName() + ":lbcore";
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.processName.endsWith(processNeeded)) {
                    pid = processInfo.pid;
                    break;
                }
            }
        }
        return pid;
    }

    public boolean isTopTaskSelf(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks;
        boolean isTopTask = true;
        try {
            // From API 21, getRunningTasks reports only the caller's own tasks. An empty list or
            // an exception gives false.
            runningTasks = manager.getRunningTasks(1);
            if (!runningTasks.isEmpty()) {
                String topPkg = runningTasks.get(0).topActivity.getPackageName();
                if (topPkg == null || !topPkg.equals(context.getPackageName())) {
                    isTopTask = false;
                    return isTopTask;
                }
                return isTopTask;
            }
        } catch (Exception e) {
            runningTasks = null;
        }
        isTopTask = false;
        return isTopTask;
    }

    public int getMainPid() {
        // 找到返回pid，找不到返回-1
        int pid = -1;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            String processNeeded = appContext.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                // Exact match on the process name equal to the package, so ":suffix" processes are
                // skipped; -1 when not found.
                if (processInfo.processName.equals(processNeeded)) {
                    pid = processInfo.pid;
                    break;
                }
            }
        }
        return pid;
    }

     public boolean hasGmsPackage(Context context) {
        boolean result = false;
        try {
            // True when the gms package is installed, whether enabled or not.
            PackageInfo gmsInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            if (gmsInfo != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

     public void initGoogleList(Context context) {
        initGoogleApps(context,0);
    }

    /**
     * 在 ps 输出中查找与主进程同用户、名称为 packageName 的进程 pid
     */
    public int getProcessPid(Context context, String packageName) {
        int ret = -1;
        if (packageName == null || packageName.length() == 0)
            return ret;

        // pid is read from column 1 of a line containing packageName whose column 0 equals the
        // main process's user. The scan ends at the first token equal to packageName seen while
        // pid is positive.
        String mainProcessUser = findMainProcessUser(context);

        BufferedReader bf = null;
        boolean find = false;
        int pid = -1;
        try {
            Process p = Runtime.getRuntime().exec("/system/bin/sh -c ps");
            bf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String s = null;
            int count = 0;
            while ((s = bf.readLine()) != null) {
                String allList[] = s.split(" ");
                int tindex = s.indexOf(packageName);
                if (tindex >= 0) {
                    String userName = null;
                    count = 0;
                    for (int i = 0; i < allList.length; i++) {
                        if (allList[i].length() > 0) {
                            if (count == 0) {
                                userName = allList[i].replaceAll(" ", "");
                            }
                            if (count == 1) {
                                if (userName != null && userName.equals(mainProcessUser)) {
                                    pid = Integer.parseInt(allList[i]);
                                }
                            }
                            count++;
                            // pid is carried across lines, so the final match may pair with a pid
                            // set on an earlier line.
                            if (pid > 0) {
                                if (allList[i].equals(packageName)) {
                                    find = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (find)
                    break;
            }// end while
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception, the pid read so far, or -1, is returned.
            ret = pid;
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception e) {
                }
            }
        }

        if (find) {
            ret = pid;
        }

        return ret;
    }

    /**
     * True when the list is empty or no entry blocks. An entry blocks when its download status is
     * 2, or when adt is "0", game type is "1", download status is 1 and play time is at least 0.
     */
    public boolean hasPendingGames(Context context) {
        boolean isReady = true;
        ArrayList<AppInfo> list = InitialData.getInstance(context).getAllApps();
        if (list == null || list.size() == 0) {
            return true;
        } else {
            AppInfo appItem;
            String gameType;
            boolean adt;
            int playTime;
            int downloadStatus;
            for (Iterator<AppInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                appItem = iterator.next();
                gameType = appItem.getGameType();
                adt = "0".equals(appItem.getAdt());
                downloadStatus = appItem.getDownloadStatus();
                playTime = appItem.getPlayTime();
                if ((adt && String.valueOf(1).equals(gameType) && downloadStatus == 1 && playTime >= 0)
                        || downloadStatus == 2) {
                    isReady = false;
                    break;
                }
            }

            Log.d("lyl", "isReady:" + isReady);
        }
        return isReady;
    }

     public String getGameIdsJoined(Context context) {
        String ids = null;
        ArrayList<AppInfo> list = InitialData.getInstance(context).getAllApps();
        if (list == null || list.size() == 0) {
            return null;
        } else {
            try {
                StringBuilder builder = new StringBuilder();
                for (AppInfo item : list) {
                    String gameId = item.getGameId();
                    if (TextUtils.isEmpty(gameId)) {
                        continue;
                    }
                    builder.append(gameId).append("_");
                }
                ids = builder.toString();

                if (!TextUtils.isEmpty(ids)) {
                    // Drops the trailing "_"; e.g. ids 12, empty and 34 give "12_34". null when
                    // there are no apps, "" when none has an id.
                    ids = ids.substring(0, ids.lastIndexOf("_"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ids;
        }
    }

    /**
     * 找到目标服务，或所有服务都属于本应用进程时返回 true
     */
     public boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 400 services are listed, and on API 26+ only this app's own. An empty or null
        // list yields true.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(400);
        boolean isExactServiceRunning = false;
        boolean isMainProcessServicesCNT = true;
        String mainProcessName = context.getPackageName();
        if (services != null) {
            int servicesCount = services.size();
            for (int i = 0; i < servicesCount; i++) {
                ActivityManager.RunningServiceInfo info = services.get(i);

                //查找目标服务
                if (info != null && info.process != null && info.process.startsWith(serviceName)) {
                    isExactServiceRunning = true;
                    break;
                }
                // The fallback flag stays true only while every non-empty process name starts with
                // this app's package. The target itself is matched by process name prefix, not by
                // service class.
                if (isMainProcessServicesCNT) {

                    if (info != null && !TextUtils.isEmpty(info.process) &&
                            !info.process.startsWith(mainProcessName)) {

                        isMainProcessServicesCNT = false;
                    }
                }
            }
        }
        return (isExactServiceRunning) ? isExactServiceRunning : isMainProcessServicesCNT;

    }




    public String getInstalledApkPathFor(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0)
            return null;

        String path = "/data/app/" + packageName;

        boolean newMethod = false;

        int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            newMethod = true;
            path = "/data/app/" + packageName;
        }

        String pathbk = "/data/app/" + packageName + ".apk";
        if (newMethod) {
            // Same search as getInstalledApkPath, but through the context argument. The guessed
            // backup path is kept even when sourceDir resolves.
            path = "/data/app/" + packageName;
            pathbk = "/data/app/" + packageName + "-1/base.apk";
        }

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            path = new File(ai.sourceDir).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((new File(path)).exists()) {
            return path;
        }

        if ((new File(pathbk)).exists()) {
            return pathbk;
        }

        for (int i = 1; i < 100; i++) {
            if (!newMethod) {
                if ((new File(path + "-" + i + ".apk")).exists()) {
                    path += ("-" + i + ".apk");
                    break;
                }
            } else {
                if ((new File(path + "-" + i + "/base.apk")).exists()) {
                    path += ("-" + i + "/base.apk");
                    break;
                }
            }
        }

        pathbk = path;
        if ((new File(pathbk)).exists()) {
            return pathbk;
        }

        Log.d(TAG, "getInstalledApkPath not find");

        return null;
    }

    /**
     * 为可启动的应用缓存图标文件
     */
    public void cacheAppIcons(Context context) {

        List<ApplicationInfo> applications = null;
        try {
            applications = CacheWriter.getInstalledApps(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageManager pm = context.getPackageManager();
        int size = applications != null ? applications.size() : 0;
        Log.d(TAG, "appCount:" + size);
        for (int i = 0; i < size; i++) {
            try {
                ApplicationInfo info = null;
                if (applications != null && applications.size() > 0) {
                    info = applications.get(i);
                }
                // Skips only packages that are both on CacheWriter's ignore list and system apps;
                // every other one is processed.
                if (!CacheWriter.isIgnoredPackage(info.packageName) ||
                        (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    try {
                        Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                        // Apps without a launch intent get no icon file.
                        if (intent == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    String strFileName = shortcutHelper.getResPath()
                            + "game_res/3rd/icon/" + info.packageName + ".png";
                    Log.d(TAG, "iconPath = " + strFileName);
                    File iconFile = new File(strFileName);
                    // An existing file is never refreshed, so an updated app icon is kept until
                    // the file is deleted.
                    if (!iconFile.exists()) {
                        PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                        String pkgName = packageInfo.packageName;
                        String version = packageInfo.versionName;
                        int versionCode = packageInfo.versionCode;
                        String appName = info.loadLabel(pm).toString();
                        Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
                        Bitmap iconBm = drawableToBitmap(drawable);
                        //缓存下来
                        if (iconBm != null && appName != null) {
                            saveBitmap(iconBm, strFileName);
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "e:" + e.getLocalizedMessage());
            }

        }
    }

    /**
     * 注册接收各引擎 ".action.ext.done" 广播的接收器
     */
     public void registerExtReceiver(Context context) {
         // Registers once per process. Only the extra engines installed at that moment are added,
         // so engines installed later are not heard.
         if (extReceiver == null) {
            String ffhPkg = PrefsUtil.getString(context, "ext_app_info", "pkg", "");
            // With no main engine stored, nothing is registered and a later call can try again.
            if (!TextUtils.isEmpty(ffhPkg)) {
                extReceiver = new ExtDoneReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ffhPkg + ".action.ext.done");
                ArrayList<String> multiEnginePkgList = ApkInfoHelper.getMultiEnginePkgList(context);
                if (multiEnginePkgList != null && !multiEnginePkgList.isEmpty()) {
                    for (String multiPkg : multiEnginePkgList) {
                        Log.d(TAG, "registerExtReceiver: multiPkg=" + multiPkg);
                        intentFilter.addAction(multiPkg + ".action.ext.done");
                    }
                }
                try {
                    context.getApplicationContext().registerReceiver(extReceiver, intentFilter);
                } catch (Exception e) {
                }
            }
        }
    }

    public void importLoginSdkDefault(Context context, String pkg) {
        // Imports into space 0 without launch commands.
        importLoginSdk(context, pkg, 0);
    }

    /**
     * 从 game_res/info.data 的 JSON 中读取指定字段
     */
    public String readInfoData(Context context, String key) {
        String ext = null;
        String obbpath = getDataPath(context) + "game_res/info.data";
        File file = new File(obbpath);
        String rtnString = null;
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), "UTF-8"));

                String line = "";
                StringBuilder sb = new StringBuilder();
                // Lines are concatenated without separators before parsing. optString gives "" for
                // a missing key, and the result is null when the file is missing or unreadable.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                if (sb.length() > 0) {
                    try {
                        JSONObject obj = new JSONObject(sb.toString());
                        ext = obj.optString(key);
                        rtnString = ext;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return rtnString;
    }

    public int getChannelId() {
        return VersionUtil.getChannelId(appContext);
    }

    public int getSubChannelId() {
        return VersionUtil.getSubChannelId(appContext);
    }

    public int getOtaVersion() {
        return VersionUtil.getOtaVersion(appContext);
    }

    /**
     * Where cacheAppIcons keeps the icon of an installed app.
     */
    public String getIconPath(String pkg) {
        return shortcutHelper.getResPath() + "game_res/3rd/icon/" + pkg + ".png";
    }

    public boolean isNetworkAvailable(Context context) {
        return DeviceIdUtils.isNetworkAvailable(context);
    }

    /**
     * Refreshes the signed-in user's data (VIP level, sign-in state) from the server.
     */
    public void syncUserInfo(Context context) {
        new SyncInfoUtil().syncAccountInfo(context);
    }

    public static void startVipPage(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, VipPayActivity.class));
    }

    /**
     * True for the "M" user group of the display style HelloActivity chose: these users keep their
     * VIP level without signing in.
     */
    public static boolean setFfjFalse(Context context) {
        // -1 when defDisplayStyle is unset; GameUtilBuild.checkIsUserM decides for whatever value
        // is read.
        int style = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS)
                .getInt("defDisplayStyle", -1);
        return GameUtilBuild.checkIsUserM(style);
    }

    /**
     * Drops the rendered icons, so they are drawn again after an app changed.
     */
    public static void resetIconCache() {
        // Empties both badge caches and the app-icon cache. Bitmaps already handed out stay
        // usable, since eviction does not recycle them.
        getIconCache().evictAll();
        bitmapCache.clear();
        clearCachedView();
    }

    /**
     * Deletes the copy of an app's apk that copyInstalledApk made.
     */
    public void removeApk(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Uses the same getApkOutPath as copyInstalledApk's default, so an apk copied to a custom
        // outName is not removed.
        String path = shortcutHelper.getApkOutPath(pkg);
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /**
     * The quick-add guide is offered until the first app has been added.
     */
    public static boolean isGuideAddEnabled(Context context) {
        return !context.getSharedPreferences("first_animation", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS)
                .getBoolean("not_first_animation", false);
    }

    /**
     * The renewal tips of the pay dialog are shown wherever payment is offered.
     */
    public static boolean isTipsEnabled(Context context) {
        return context != null && PayUtil.isPayEnabled(context);
    }

    /**
     * Launch statistics are reported on every device that is not disabled.
     */
    public static boolean isReportEnabled(Context context) {
        // isDisabledDevice always returns false, so this is always true.
        return !isDisabledDevice(context);
    }

    // An app was added to space uid from the plugin install screen: the same follow-up as an add
    // through UniversalActivity (import the login apps it needs; a plugin add also imports Google apps).
    public void notifyInstalled(Context context, String pkg, int uid, boolean isPlugin) {
        importLoginSdk(context, pkg, uid);
        if (isPlugin) {
            initGoogleApps(context, uid);
        }
    }

    // Whether one of the app's own settings pages (About) is on screen; set on its resume and stop.
    private static volatile boolean pageForeground;

    public static void setForeground(boolean foreground) {
        // The field is volatile, so a write from the UI thread is seen at once by other threads.
        pageForeground = foreground;
    }

    // Host of the game statistics server ("folder.<host>"). No host is configured in the app, so
    // callers fall back to ServerConfig.BASE_URL.
    public static String getStatHost(Context context) {
        return null;
    }
}
