package com.galtenor.kxqp.record;

import android.content.Context;

/**
 * The time (ms) the recommendation list is measured against: when the user first started the app
 * (HelloActivity stores it as recomm_new_usr_time before the guide); 0 when there is none.
 */
public class TimeRecord {
    private static final String PREFS = "hello";
    private static final String KEY_RECORD_TIME = "recomm_new_usr_time";

    public static long getRecordTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_RECORD_TIME, 0L);
    }
}
