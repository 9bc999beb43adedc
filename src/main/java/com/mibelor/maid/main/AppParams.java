package com.mibelor.maid.main;

/**
 * App part of a register request: channel ids and package name.
 */
public class AppParams {
    // channel ids as ApkInfoHelper gives them; they go into the request JSON as they are
    public Object channelId;
    public Object subChannelId;
    public String packageName;

    public AppParams() {
    }
}
