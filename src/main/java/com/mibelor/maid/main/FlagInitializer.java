package com.mibelor.maid.main;

import com.mibelor.maid.main.base.BaseInitializer;
import com.galtenor.kxqp.sdk.config.SdkConfig;

import android.util.Log;

public class FlagInitializer extends BaseInitializer {
    private static boolean init = false;
    public static void init(boolean canDoubleAccount, boolean debug) {
        if(!init) {
            init = true;
            BaseInitializer.flag = canDoubleAccount;
            SdkConfig.debug = debug;
        }
    }

    // Logs only when init turned debug on.
    public static void log(String tag, String msg) {
        if (SdkConfig.debug) {
            Log.d(tag, msg);
        }
    }
}
