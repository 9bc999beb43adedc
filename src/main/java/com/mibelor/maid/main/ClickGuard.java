package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mibelor.maid.ApkInfoHelper;

/**
 * Drops a second tap that comes within 500 ms of the last accepted one; the screens call it
 * under several names.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Whether a tap the fast-click guard accepted was less than 500 ms ago. Only checks: one tap's
     * handler may ask more than once (the recommended tile does).
     */
    public static synchronized boolean isBlocked(Context context) {
        return lastClickTime != 0 && SystemClock.elapsedRealtime() - lastClickTime < MIN_INTERVAL;
    }

    public static boolean isClickBlocked(Context context) {
        return isFastClick(context);
    }

    public static boolean shouldBlock(Context context) {
        return isFastClick(context);
    }

    public static boolean shouldIgnore(Context context) {
        return isFastClick(context);
    }

    /** The app's icon: the loaded one, else its icon file, else the installed package's icon. */
    public static Bitmap getIconBitmap(AppInfo appInfo, Context context) {
        if (appInfo == null) {
            return null;
        }
        if (appInfo.getAppIcon() != null) {
            return appInfo.getAppIcon();
        }
        String path = appInfo.getAppIconPath();
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(appInfo.getAppPackageName());
            return ApkInfoHelper.drawableToBitmap(icon);
        } catch (Exception e) {
            return null;
        }
    }
}
