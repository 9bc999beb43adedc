package com.galtenor.kxqp.sdk.config;

public class SdkConfig {
    // Debug logging of the SDK side; set once by FlagInitializer.init.
    public static boolean debug = false;
}
