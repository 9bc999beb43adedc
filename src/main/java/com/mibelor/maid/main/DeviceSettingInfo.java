package com.mibelor.maid.main;

/**
 * The settings screen of one device family where the app's permissions (shortcut, pop-up) are
 * granted.
 */
public class DeviceSettingInfo {
    private final String packageName;
    private final String className;

    public DeviceSettingInfo(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
