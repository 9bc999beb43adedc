package com.galtenor.kxqp.ui.guide;

import android.content.Context;

import com.mibelor.maid.main.PrefsUtil;

/**
 * Per-package flags of the notification-permission guide (set once a clone of the package has
 * been launched).
 */
public class NotificationGuide {
    private static final String SP_FILE = "check_notification_permission";

    public static boolean isEnabled(Context context, String pkg) {
        return PrefsUtil.getSpBoolean(context, SP_FILE, "guide_" + pkg, false);
    }

    public static void setEnabled(Context context, String pkg, boolean enabled) {
        PrefsUtil.putSpBoolean(context, SP_FILE, "guide_" + pkg, enabled);
    }
}
