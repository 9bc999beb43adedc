package com.galtenor.kxqp;

/**
 * A promoted app the server offered for an activity icon slot (GameFetcher), with the state of
 * its download: 0 offered, 2 download clicked.
 */
public class DownloadTask {
    public String name;
    public String icon;
    public String downloadUrl;
    public String packageName;
    public int versionCode;
    public int downloadStatus;
}
