/*
 * Plain data holder for one app's update record: package name, version code and name, an update
 * flag, icon and download URLs, an md5 string and an installed flag. Nothing here checks or
 * derives values: each setter stores its argument as given and each getter returns it.
 */
package com.mibelor.maid.main;

public class AppInfo2 {

    /**
     * Fields are package-private, so code in this package can read or write them directly without
     * the accessors. Unset fields keep Java defaults: null, 0 or false.
     */
    String packageName;
    int versionCode;
    String versionName;
    boolean hasUpdate;
    String iconUrl;
    boolean installed;
    /** 下载地址 */
    String apkUrl;
    String md5;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setVersionCode(int verCode) {
        this.versionCode = verCode;
    }

    public void setApkUrl(String appUrl) {
        this.apkUrl = appUrl;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

}
