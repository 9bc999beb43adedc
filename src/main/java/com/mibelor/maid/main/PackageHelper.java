package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询apk安装时的辅助类
 */

public class PackageHelper {
    private static String logTag = "A";
    private static PackageManager packageManager;
    public static PackageManager getPackageManager(Context pContext) {
        List<String> packageNames = new ArrayList<>();
        return pContext.getPackageManager();
    }

    public static boolean isInstalled(Context pContext, String pPackageName) {
        if (packageManager == null) {
            packageManager = getPackageManager(pContext);
        }
        boolean result = false;
        try {
            Intent i = pContext.getPackageManager().getLaunchIntentForPackage(pPackageName);
            if (i != null)
                result = true;
        } catch (Exception e) {
        }
        Log.d(logTag, "installed:" + result);
        return result;
    }

    public static IconEntry getAppInfo(Context pContext, String pPackageName) {
        if (packageManager == null) {
            packageManager = getPackageManager(pContext);
        }
        IconEntry iconEntry = new IconEntry(pPackageName);
        PackageManager pm = packageManager;
        PackageInfo pi = null;
        iconEntry.name = pPackageName;
        try {
            pi = pm.getPackageInfo(pPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            Drawable iconDrawable = pm.getApplicationIcon(pi.applicationInfo);
            String name = String.valueOf(pm.getApplicationLabel(pi.applicationInfo));
            iconEntry.icon = iconDrawable;
            iconEntry.name = name;
        }
        return iconEntry;
    }
}
