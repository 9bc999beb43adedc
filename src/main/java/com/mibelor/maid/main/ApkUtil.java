package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ApkUtil {

    public static void checkNotNull(byte[] value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " is null");
        }
    }

    public static boolean isInstalled(String packageName, Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
