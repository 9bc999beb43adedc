package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.AppInfo;

import java.util.List;

/**
 * Small helpers of the home screen: the mini (compact) view switch, the space an app is cloned
 * in, and a double-tap guard.
 */
public class AppUtils {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_MS = 300L;

    /**
     * The mini view replaces the pages of the other spaces by the compact carousel. It is the
     * "lastShowMinify" flag that the lock button writes (UserInfoPrefs.setLastShowMinify).
     */
    public static boolean isMiniMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("lastShowMinify", false);
    }

    /** The lock button shows as selected while the mini view is on. */
    public static boolean isSwitchOn(Context context) {
        return isMiniMode(context);
    }

    /**
     * In the mini view the pages of the other spaces are not shown, so a new download goes to the
     * expanded carousel instead of a page refresh.
     */
    public static boolean checkDeviceLimit(Context context) {
        return isMiniMode(context);
    }

    /**
     * The first space (from 1) whose list does not hold the app yet; one past the highest space
     * when every space has it.
     */
    public static int findNextUid(Context context, AppInfo app) {
        int maxUid = PlatformSdk.getMaxUid(context);
        for (int uid = 1; uid <= maxUid; uid++) {
            if (!contains(InitialData.getInstance(context).getAppsForUid(-1, uid), app.getAppPackageName())) {
                return uid;
            }
        }
        return maxUid + 1;
    }

    /** The first space (from 0) the package is cloned in; 0 when it is in none. */
    public static int getAppUid(Context context, String pkg) {
        int maxUid = PlatformSdk.getMaxUid(context);
        for (int uid = 0; uid <= maxUid; uid++) {
            if (contains(InitialData.getInstance(context).getAppsForUid(-1, uid), pkg)) {
                return uid;
            }
        }
        return 0;
    }

    /**
     * clickTimes holds the two last tap times. True when this tap follows the previous one too
     * closely.
     */
    public static boolean isFastClick(long[] clickTimes) {
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        return clickTimes[1] - clickTimes[0] < FAST_CLICK_MS;
    }

    private static boolean contains(List<AppInfo> apps, String pkg) {
        if (apps == null || pkg == null) {
            return false;
        }
        for (AppInfo app : apps) {
            if (app != null && pkg.equals(app.getAppPackageName())) {
                return true;
            }
        }
        return false;
    }
}
