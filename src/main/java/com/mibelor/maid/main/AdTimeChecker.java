package com.mibelor.maid.main;

import android.content.Context;

import java.util.Calendar;

/**
 * Timing of the splash ad when the server sets a start minute: from that minute of each day the
 * day is cut into periods of interval hours, and the splash may show once per period. The icon
 * slot's counterpart, with minutes, is IconAdTimeChecker.
 */
public class AdTimeChecker {
    private static int startMinute = 0;

    /** Minute of the day (0 = midnight) the periods are counted from. */
    public static void setSplashStartMinute(Context context, int minute) {
        startMinute = minute;
    }

    /**
     * True when the last show was before the start of the current period and at least
     * minInterMinutes ago. A non-positive interval never passes.
     */
    public static boolean isTimeOk(Context context, int intervalHours, long lastShowTime, int minInterMinutes) {
        if (intervalHours <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis() + startMinute * 60 * 1000L;
        // Before today's start minute the periods still run from yesterday's.
        if (now < start) {
            start -= 24 * 60 * 60 * 1000L;
        }
        long period = intervalHours * 60 * 60 * 1000L;
        long periodStart = start + (now - start) / period * period;
        if (lastShowTime >= periodStart) {
            return false;
        }
        return now - lastShowTime >= minInterMinutes * 60 * 1000L;
    }
}
