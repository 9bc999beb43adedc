package com.mibelor.maid;

import android.content.Context;

/**
 * Decides whether a clone may be launched from the given APK path. Every path is accepted, so
 * the launch always goes through the clone instead of the host app.
 */
public class GamePathChecker {
    private static GamePathChecker sInstance;

    public static synchronized GamePathChecker getInstance() {
        if (sInstance == null) {
            sInstance = new GamePathChecker();
        }
        return sInstance;
    }

    public boolean alwaysTrue(Context context, String path) {
        return true;
    }
}
