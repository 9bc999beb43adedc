package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

/**
 * The packages the user removed from the grid ("deleRomm" prefs: the ':'-separated "delepak" list
 * with a "<pkg>_time" stamp for each removal).
 */
public class AppLockUtils {
    private static final String PREFS = "deleRomm";
    private static final String KEY_PACKAGES = "delepak";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
    }

    public static String[] getDeletedPackages(Context context) {
        String packages = prefs(context).getString(KEY_PACKAGES, "");
        if (TextUtils.isEmpty(packages)) {
            return new String[0];
        }
        return packages.split(":");
    }

    /** Drops every entry of the package from the list, together with its removal time. */
    public static void clearDeletedPackage(String packageName, Context context) {
        SharedPreferences sp = prefs(context);
        StringBuilder kept = new StringBuilder();
        for (String pkg : getDeletedPackages(context)) {
            if (pkg.length() == 0 || pkg.equals(packageName)) {
                continue;
            }
            if (kept.length() > 0) {
                kept.append(':');
            }
            kept.append(pkg);
        }
        sp.edit().putString(KEY_PACKAGES, kept.toString()).remove(packageName + "_time").commit();
    }
}
