package com.mibelor.maid.main;

import android.os.SystemClock;

/**
 * Time since the last clone launch of this process.
 */
public class LaunchTimer {
    private static long launchTime;

    public static void markLaunch() {
        launchTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since markLaunch, or 0 when nothing was launched yet. */
    public static long getElapsedTime() {
        if (launchTime == 0) {
            return 0;
        }
        return SystemClock.elapsedRealtime() - launchTime;
    }
}
