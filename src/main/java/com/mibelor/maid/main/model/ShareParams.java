package com.mibelor.maid.main.model;

/**
 * What a share request tells the server about this install (versions, channel, ids, the share
 * code) plus one key/value pair; also the share code the server answers with.
 */
public class ShareParams {
    private String sdkVer;
    private String sdkSubVer;
    private int subChannel;
    private String compVer;
    private String mainVer;
    private String versionCode;
    private String versionName;
    private String uid;
    private String userId;
    private String fallbackId;
    private String imei;
    private String shareCode;
    private String key;
    private String value;

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getSdkSubVer() {
        return sdkSubVer;
    }

    public void setSdkSubVer(String sdkSubVer) {
        this.sdkSubVer = sdkSubVer;
    }

    public int getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(int subChannel) {
        this.subChannel = subChannel;
    }

    public String getCompVer() {
        return compVer;
    }

    public void setCompVer(String compVer) {
        this.compVer = compVer;
    }

    public String getMainVer() {
        return mainVer;
    }

    public void setMainVer(String mainVer) {
        this.mainVer = mainVer;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFallbackId() {
        return fallbackId;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
