package com.mibelor.maid.main.model;

import android.content.Context;

/**
 * One guide of GuidelineConfig: the settings screen the guide opens and its message (a string
 * resource name).
 */
public class GuidelineItem {
    private final String packageName;
    private final String activityName;
    private final String messageName;

    public GuidelineItem(String packageName, String activityName, String messageName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.messageName = messageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getMessage(Context context) {
        return ResourceUtil.getString(context, messageName);
    }
}
