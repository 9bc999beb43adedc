package com.android.airpush;

import android.content.Context;
import android.util.Log;

/**
 * Marks whether a PushService instance is alive in this process.
 */
public class PushLifecycle {
    private static boolean running;

    public static void start(Context context) {
        Log.d("AirPushLifecycle", "start");
        running = true;
    }

    public static void stop(Context context) {
        Log.d("AirPushLifecycle", "stop");
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }
}
