// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): slot keys and the factory lookup.
package com.galtenor.kxqp.ads;

import android.content.Context;

public class InitFactory {
    /** Number of banner slots, published by the app from its adSwitcher prefs. */
    public static int b_total = 0;
    /** Splash failures before the splash rests for a while. */
    public static int failedMaxCount = 3;
    public static final String KEY_SPLASH_APP_NAME_3 = getPref("sl", 3);

    /** Key prefix of an ad slot in the adSwitcher prefs: ("sl", 1) gives "sl_1". */
    public static String getPref(String slot, int index) {
        return slot + "_" + index;
    }

    /** A configured source (0 or more) gets its network's factory; -1 means no source is set. */
    public static AdsFactory getFactoryByType(Context context, int type) {
        if (type < 0) {
            return null;
        }
        AdsFactory factory = new AdsFactory();
        factory.setAd_source(type);
        return factory;
    }
}
