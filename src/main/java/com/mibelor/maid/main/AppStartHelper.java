package com.mibelor.maid.main;

import android.content.Context;

/**
 * Checked before a freshly added app is started from the grid.
 */
public class AppStartHelper {
    /**
     * True when the start must not happen: the host app has no launcher activity (it was removed
     * or cannot be opened), so there is nothing to start in the clone either.
     */
    public static boolean interceptStart(Context context, String packageName, int uid) {
        if (context == null || packageName == null) {
            return true;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName) == null;
    }
}
