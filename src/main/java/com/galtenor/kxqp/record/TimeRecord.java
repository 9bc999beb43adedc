package com.galtenor.kxqp.record;

import android.content.Context;

/**
 * The stored record time (ms) the recommendation list is measured against; 0 when there is none.
 */
public class TimeRecord {
    private static final String PREFS = "time_record";
    private static final String KEY_RECORD_TIME = "record_time";

    public static long getRecordTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_RECORD_TIME, 0L);
    }
}
