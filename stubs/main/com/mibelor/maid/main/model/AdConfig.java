// Stand-in for the ad SDK's news-stream configuration: no stream is configured.
package com.mibelor.maid.main.model;

import android.content.Context;

public class AdConfig {
    private static AdConfig instance;

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    /** The news stream (with its ads) is off: the stand-in SDK has no stream to show. */
    public boolean isStreamEnabled(Context context) {
        return false;
    }
}
