package com.mibelor.maid.main;

/**
 * A 64-bit (ARM) apk the server offers: package, md5, size, download address, version, whether
 * installing it is forced, and where the download was saved.
 */
public class ArmBean {
    private String pkg;
    private String md5;
    private int size;
    private String downUrl;
    private int version;
    private boolean force;
    private String savePath;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setFilePath(String savePath) {
        this.savePath = savePath;
    }
}
