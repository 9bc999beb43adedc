// Stand-in for the news/ad SDK loader (Toutiao "jrtt" SDK). The stand-in SDK is always present,
// so it is always usable (ShortcutActivity restarts the process when it is not).
package com.galtenor.kxqp.sdk;

public class JrttNewSdkLoader {
    private static JrttNewSdkLoader instance;

    public static synchronized JrttNewSdkLoader getInstance() {
        if (instance == null) {
            instance = new JrttNewSdkLoader();
        }
        return instance;
    }

    public boolean isJrttNewAdCanUse() {
        return true;
    }
}
