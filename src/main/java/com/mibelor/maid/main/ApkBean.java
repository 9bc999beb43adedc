package com.mibelor.maid.main;

/**
 * One APK offered for install after a data move: label, icon file, APK file and whether it is
 * ticked in the list.
 */
public class ApkBean {
    private String name;
    private String iconPath;
    private String apkPath;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    // "" when the download directory was missing, so callers can test it without a null check
    public String getApkPath() {
        return apkPath == null ? "" : apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "ApkBean{name=" + name + ", iconPath=" + iconPath + ", apkPath=" + apkPath + ", checked=" + checked + "}";
    }
}
