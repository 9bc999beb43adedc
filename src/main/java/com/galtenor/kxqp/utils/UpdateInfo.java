package com.galtenor.kxqp.utils;

/** One entry of the component update reply: what to download and whether it is forced. */
public class UpdateInfo {
    public String type;
    public boolean force;
    public String url;
    public String version;
    public String size;
    public String md5;

    public UpdateInfo(String type, boolean force, String url, String version, String size, String md5) {
        this.type = type;
        this.force = force;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "type='" + type + '\'' +
                ", force=" + force +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", size='" + size + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
