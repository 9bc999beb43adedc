/*
 * Stores and reads one value in the "push" preferences file: the wall-clock milliseconds of the
 * last push.
 */
package com.android.airpush;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class PushPreferences {
    public static void setLastPushTime(Context context) {
        Log.d("AirPushPreferences", "setLastPushTime");
        if (context == null) {
            Log.d("AirPushPreferences", "setLastPushTimeTick: null");
            return;
        }
        // Mode 4 is MODE_MULTI_PROCESS, used from SDK 11, with private mode below that; commit()
        // writes synchronously.
        context.getSharedPreferences("push",Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : 4).edit().putLong("lastPushTimeTick", System.currentTimeMillis()).commit();
    }

    public static long getLastPushTime(Context context) {
        Log.d("AirPushPreferences", "getAirPushTime");
        // Returns -1 when no push time has been recorded yet.
        return context.getSharedPreferences("push",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : 4).getLong("lastPushTimeTick", -1);
    }
}
