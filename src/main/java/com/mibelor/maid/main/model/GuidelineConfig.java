package com.mibelor.maid.main.model;

import android.text.TextUtils;

/**
 * The settings screens the permission guides of a phone model open: item 1 is the notification
 * guide, item 2 the launch guide. Every model uses the stock Settings screens.
 */
public class GuidelineConfig {
    public static final int ITEM_NOTIFICATION = 1;
    public static final int ITEM_LAUNCH = 2;

    private static final String SETTINGS_PKG = "com.android.settings";

    private static final GuidelineConfig STOCK = new GuidelineConfig();

    /** The config of the model, or null without a model name. */
    public static GuidelineConfig getConfig(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        return STOCK;
    }

    public GuidelineItem getItem(int index) {
        if (index == ITEM_NOTIFICATION) {
            return new GuidelineItem(SETTINGS_PKG, SETTINGS_PKG + ".Settings$NotificationAppListActivity",
                    "guideline_notification_message");
        }
        if (index == ITEM_LAUNCH) {
            return new GuidelineItem(SETTINGS_PKG, SETTINGS_PKG + ".Settings$ManageApplicationsActivity",
                    "guideline_launch_message");
        }
        return null;
    }
}
