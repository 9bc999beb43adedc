// Stand-in for the virtualisation engine's app cleaner (the "one-key speed-up" of the user centre).
// It holds no list of stale packages: every cloned package is kept and cleanup frees nothing.
package com.mibelor.maid.main;

import android.content.Context;

public class AppCleaner {
    private static AppCleaner instance;

    private AppCleaner() {
    }

    public static synchronized AppCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new AppCleaner();
        }
        return instance;
    }

    public boolean shouldKeep(String packageName, int uid) {
        return true;
    }

    public void cleanup() {
    }
}
