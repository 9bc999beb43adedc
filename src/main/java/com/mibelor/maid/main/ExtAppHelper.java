package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mibelor.maid.ApkInfoHelper;

/**
 * The companion engine app ("ext" app) that the server announced in ext_app_info/pkg: the app waits
 * for it to be installed and then starts listening to it.
 */
public class ExtAppHelper {

    // The engine package that is expected to be installed.
    public static String getPendingPackage(Context context) {
        return PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
    }

    // The engine was installed: listen for its results from now on.
    public static void onInstalled(Context context) {
        ApkInfoHelper.getInstance().registerExtReceiver(context);
    }

    // The default browser for download pages, or null when none is set (a chooser would open).
    public static String getBrowserPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
