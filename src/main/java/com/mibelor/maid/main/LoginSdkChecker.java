/*
 * Works out which packages in ApkInfoHelper.loginAndWearPackages need their plugin copy rebuilt
 * for an app item and uid, and then rebuilds them. checkLoginSdkPkg fills the shared pending list
 * mLoginSdkPkgs and reports whether it added anything. updateLoginSdkPkgs must run afterwards: it
 * passes each pending package's installed APK path to PlatformSdk.makeAppCacheNew and then empties
 * the list. checkNeedReMake decides whether a plugin copy is stale by comparing the APK location
 * the plugin side recorded with the system-installed one.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 处理第三方登录的sdk相关逻辑
 */
public class LoginSdkChecker {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static LoginSdkChecker instance;
    /**
     * Packages found by checkLoginSdkPkg that still need rebuilding; updateLoginSdkPkgs reads and
     * clears this list, so the two calls share state only through it.
     */
    private ArrayList<String> mLoginSdkPkgs = new ArrayList<>();
    /**
     * Filled on first use in checkNeedReMake from the application context and reused after that.
     */
    private PackageManager packageManager;

    /**
     * Double-checked lazy creation, so the class lock is taken only while instance is still null.
     */
    public static LoginSdkChecker getInstance() {
        if (instance == null) {
            synchronized (LoginSdkChecker.class) {
                if (instance == null) {
                    instance = new LoginSdkChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新登录sdk安装
     *
     * @param context
     * @param uid
     */
    public void updateLoginSdkPkgs(Context context, int uid) {
        Log.d("StartCheckUtil", "updateLoginSdkPkg: ");
        // An empty list means nothing to rebuild: checkLoginSdkPkg has not run, found nothing, or
        // an earlier call already used the list.
        if (mLoginSdkPkgs.isEmpty()) {
            return;
        }

        ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
        gameUtil.setContext(context);
        for (String pkg : mLoginSdkPkgs) {
            // A package whose installed path is empty or whose file is gone is skipped, but the
            // clear below still drops it.
            String path = gameUtil.getInstalledApkPath(pkg);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    // The package and uid are recorded on PlatformSdk before the rebuild call
                    // below.
                    PlatformSdk.lastSwitchPkg = pkg;
                    PlatformSdk.lastSwitchUid = uid;
                    Log.d("StartCheckUtil", "updateLoginSdkPkg: PlatSdk ");
                    // makeAppCacheNew is called inside the log argument, so it runs whenever this
                    // line runs; deleting the log line would also delete the rebuild.
                    Log.d("StartCheckUtil", "checkPkgUpdate: ret = "
                            + PlatformSdk.getInstance().makeAppCacheNew(context, path, false, uid, false, false));
                }
            }
        }
        // Emptying the list means a second call does nothing until checkLoginSdkPkg fills it
        // again.
        mLoginSdkPkgs.clear();
    }

    /**
     * 在启动的时候检查是否需要重新做登录sdk
     * 如果需要则做包名的操作
     *
     * @param context
     * @param item
     * @return
     */
    public boolean checkLoginSdkPkg(Context context, AppInfo item) {
        String pkgName = item.getAppPackageName();
        int uid = item.getUid();
        Log.d("StartCheckUtil", "checkLoginSdkPkg: " + pkgName + "," + uid);
        boolean customMulti = VersionManager.getInstance().isCustomMulti(context, pkgName, uid);
        Log.d("StartCheckUtil", "checkLoginSdkPkg: " + customMulti + ", " + ApkInfoHelper.isPluginLoaded());
        // An item that VersionManager marks as custom multi returns false at once and leaves the
        // pending list untouched.
        if (customMulti) {
            return false;
        }
        boolean needRet = false;
        // If the plugin is not loaded, nothing is checked and the result stays false.
        if (ApkInfoHelper.isPluginLoaded()) {
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            gameUtil.setContext(context);

            String dataPath = "/data/data/" + context.getPackageName() + "/gameplugins/";
            // A positive uid gets its own subfolder, so uid 3 gives .../gameplugins/3/; uid 0 or a
            // negative uid uses .../gameplugins/ itself.
            String prefix = uid > 0 ? uid + "/" : "";
            File folder = new File(dataPath + prefix);
            if (folder.exists()) {//plugin not install for this uid -> skip
                // The list is reset only when the uid folder exists, so a missing folder leaves
                // any earlier pending packages in place.
                mLoginSdkPkgs.clear();//先清空一次

                for (String pkg : ApkInfoHelper.loginAndWearPackages) {
                    if (pkg.equals(item.getAppPackageName())) {//跳过当前的包名
                        continue;
                    }
                    // First branch: the package already has a plugin copy under this uid. It is
                    // added only if checkNeedReMake reports the copy stale, it is not one of the
                    // two excluded names, and it passes the 32-bit ARM check.
                    if (new File(dataPath + prefix + pkg).exists()) {//在本地找到了对应的包需要修改底座
                        boolean needReMake = checkNeedReMake(context, pkg, uid);//是否需要做新底座，做过就不再做
                        Log.d("StartCheckUtil", "checkLoginSdkPkg: pkg =" + pkg + " reMake = " + needReMake);
                        if (needReMake) {
                            //防止应用错误适配到谷歌商店以及googleplay games安装
                            if (!TextUtils.equals(pkg, "com.android.vending") &&
                                    !TextUtils.equals(pkg, "com.google.android.play.games")) {
                                boolean isMatch = ArmAppManager.isArm32Apk(context, pkg, null);
                                Log.d("StartCheckUtil", "checkLoginSdkPkg: arm match = " + isMatch);
                                if (isMatch) {
                                    mLoginSdkPkgs.add(pkg);
                                    needRet = true;
                                }
                            }
                        }
                    } else {
                        // Second branch: there is no plugin copy. Any package with a launch intent
                        // on the device is added once it passes the same exclusions and ARM check;
                        // checkNeedReMake is not consulted here.
                        try {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                            if (intent != null) {
                                //防止应用错误适配到谷歌商店以及googleplay games安装
                                if (TextUtils.equals(pkg, "com.android.vending") || TextUtils.equals(pkg, "com.google.android.play.games")) {
                                    continue;
                                }
                                boolean isMatch = ArmAppManager.isArm32Apk(context, pkg, null);
                                Log.d("StartCheckUtil", "checkLoginSdkPkg: arm match = " + isMatch + ", " + pkg);
                                if (!isMatch) {
                                    continue;
                                }
                                mLoginSdkPkgs.add(pkg);
                                needRet = true;
                            }
                        } catch (Exception e) {
                            // A failure for one package is printed and the loop moves on to the
                            // next package.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.d("StartCheckUtil", "checkLoginSdkPkg: end = " + needRet);
        // True when this call added at least one package to the pending list.
        return needRet;
    }

    /**
     * 检查是否需要修改底座
     *
     * @param context
     * @param pkgName
     * @return
     */
    public boolean checkNeedReMake(Context context, String pkgName, int uid) {
        // info is the plugin-side record for this uid and newInfo the system-installed record;
        // each stays null if its lookup throws.
        PackageInfo info = null, newInfo = null;
        try {
            info = PluginManager.getInstance().getPackageInfo(uid, pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (packageManager == null) {
                packageManager = context.getApplicationContext().getPackageManager();
            }
            newInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("StartCheckUtil", "checkNeedReMake: info = " + (info != null ? info.applicationInfo != null ? info.applicationInfo.sourceDir : "" : "null") + ", newInfo = " + newInfo + (newInfo != null ? ", " + newInfo.applicationInfo.sourceDir : ""));

        if (info == null) {//是否安装
            return newInfo != null;//如果新的在则true
        }

        // When a plugin record exists, a rebuild is needed only if its APK path contains neither
        // the literal dygameres.apps nor the inner APK parent path, and the system copy exists at
        // a different path. For example, plugin /x/base.apk against system /y/base.apk gives true,
        // while identical paths give false.
        return
                !info.applicationInfo.sourceDir.contains("dygameres.apps") //是否是自定义插件安装
                        && !info.applicationInfo.sourceDir.contains(ArmAppManager.getInnerApkParentPath(context, pkgName))//内部包地址是否一致
                        && newInfo != null && !TextUtils.equals(newInfo.applicationInfo.sourceDir, info.applicationInfo.sourceDir);//外部包地址是否一致
    }
}
