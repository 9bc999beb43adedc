/*
 * Runs a one-time cleanup of leftover login-package directories under the app's gameplugins
 * folder, guarded by a boolean in the sundry_config preferences. restore walks every uid from 0 to
 * PlatformSdk.getMaxUid and checks each package in ApkInfoHelper.loginAndWearPackages against that
 * uid's configured apps from InitialData. A package is uninstalled through PlatformSdk when its
 * directory exists, the config does not list it, and isArm32Apk is false. The flag is cleared only
 * after the whole loop finishes, so an early return or an exception leaves it set and the scan
 * runs again on the next call.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.ApkInfoHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;

public class RestoreUtils {
    private static RestoreUtils instance;
    private RestoreUtils(){}
    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static RestoreUtils getInstance() {
        if (instance == null){
            instance = new RestoreUtils();
        }
        return instance;
    }

    public void  restore(Context context){
        // The flag defaults to true, so the scan runs when the preference has never been written.
        if (!PrefsUtil.getSpBoolean(context, "sundry_config", "key_restore_lg",true)){
            return;
        }
        if (!ApkInfoHelper.isPluginLoaded()){
            return;
        }
        ApkInfoHelper.getInstance().initPlugin(context);
        int maxUid = PlatformSdk.getMaxUid(context);
        String appHomePath = "/data/data/" + context.getPackageName() + "/gameplugins/";

        for (int uid = 0; uid <= maxUid; uid++) {
            ArrayList<AppInfo> appsFromConfig = InitialData.getInstance(context).getAppsFromConfig(-1,uid,false);
            String uidStr = "";
            // uid 0 uses the gameplugins root itself, while uid 3 maps to gameplugins/3/.
            if (uid > 0){
                uidStr = uid + "/";
            }
            File file = new File(appHomePath + uidStr);
            if (!file.exists()){
                continue;
            }
            for (String loginAndWearPackage : ApkInfoHelper.loginAndWearPackages) {
                // This one package name is skipped for every uid, whatever the config holds.
                if (TextUtils.equals(loginAndWearPackage,"com.tencent.mm")){
                    continue;
                }
                File loginPkgDir = new File(appHomePath + uidStr +loginAndWearPackage +  "/");
                Log.d("RestoreUtils", "loginPkgDir = " + loginPkgDir.getAbsolutePath());
                if (loginPkgDir.exists()){//该分身下存在登陆库文件
                    //对应应用是否存在
                    boolean exists = false;
                    for (AppInfo app : appsFromConfig) {
                        if (loginAndWearPackage.equals(app.getAppPackageName())){
                            exists = true;
                            break;
                        }
                    }
                    Log.d("RestoreUtils", "exists = " + exists);
                    // A login package is uninstalled only if this uid's config lacks it and it is
                    // not a 32-bit apk.
                    if (!exists && !ArmAppManager.isArm32Apk(context, loginAndWearPackage)){
                        Log.d("RestoreUtils", "GZPTEST removeErrorLoginSdk: delete uninstallApp");
                        // Uninstalls only for the current uid; mkdirs then recreates the package
                        // directory so the path exists again afterwards.
                        PlatformSdk.getInstance().uninstallApp(context, loginAndWearPackage, 0,
                                uid);
                        //删除后重建目录
                        loginPkgDir.mkdirs();
                    }
                }
            }

        }

        // Reached only after the plugin check passed; writing false makes later calls return at
        // the first check.
        PrefsUtil.putSpBoolean(context, "sundry_config", "key_restore_lg",false);
    }
}
