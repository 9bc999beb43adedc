package com.mibelor.maid.main;

/**
 * The update server's reply (ResponseParser fills it). The apk address is one value under the
 * names getUrl, getDownloadUrl and getApkUrl; the version name also reads as getVerName.
 */
public class ServerResponse {
    private String versionCode;
    private String versionName;
    private String url;
    private String md5;
    private String size;
    private String content;
    private String showDialog;
    private int targetUpdate;
    private int targetId;
    private String updateFlag;
    private String activityUrl;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVerName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getApkUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(String showDialog) {
        this.showDialog = showDialog;
    }

    public int getTargetUpdate() {
        return targetUpdate;
    }

    public void setTargetUpdate(int targetUpdate) {
        this.targetUpdate = targetUpdate;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
