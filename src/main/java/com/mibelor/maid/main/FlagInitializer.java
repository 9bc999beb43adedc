package com.mibelor.maid.main;

import com.mibelor.maid.main.base.BaseInitializer;
import com.galtenor.kxqp.sdk.config.SdkConfig;

public class FlagInitializer extends BaseInitializer {
    private static boolean init = false;
    public static void init(boolean canDoubleAccount, boolean debug) {
        if(!init) {
            init = true;
            BaseInitializer.flag = canDoubleAccount;
            SdkConfig.debug = debug;
        }
    }
}
