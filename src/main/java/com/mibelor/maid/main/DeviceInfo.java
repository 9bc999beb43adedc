package com.mibelor.maid.main;

/**
 * Device part of a register request.
 */
public class DeviceInfo {
    public String androidId;
    public String androidVersion;
    public String sdkVersion;
    public String imei;
    public String imsi;
    public String model;
    public String screen;
    public String netType;
    // memory info as ApkInfoHelper gives it; it goes into the request JSON as it is
    public Object memInfo;

    public DeviceInfo() {
    }
}
