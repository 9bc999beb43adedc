// Stand-in for the ad SDK's news-stream configuration: the stream is on (its feed, the news stand-in,
// is empty).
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

    /** The news stream (with its ads) is on; the stand-in feed has nothing to show. */
    public boolean isStreamEnabled(Context context) {
        return true;
    }
}
