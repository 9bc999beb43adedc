/*
 * Decides whether the current time falls in a push schedule given as hours of the day. parsePeriod
 * turns a rule string into an array of hours. The rule is either an explicit list such as
 * "r8,12,20" or an interval such as "3", meaning every 3 hours starting from the current hour.
 * isCurrentTimeInPeriod compares that array with the current hour and, if asked, with the hours
 * passed since an earlier time.
 */
package com.android.airpush;

import android.util.Log;

import java.util.Calendar;

public class PushTiming {
    public static final int[] EVEN_HOURS;
    public static final int[] ALL_HOURS;

    static {
        EVEN_HOURS = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22};
        ALL_HOURS = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    }

    /**
     * True if any listed hour equals the current hour. With checkHourPero it is also true for a
     * listed hour strictly between the hour of time and now; e.g. time at 9:xx, now 13:xx and
     * period {12} give true. If time's hour is 22 and now is 1, no hour lies between them, so only
     * an exact match counts.
     */
    public static boolean isCurrentTimeInPeriod(int[] peroid, boolean checkHourPero, long time) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The current hour must be read before the calendar is moved to time.
        calendar.setTimeInMillis(time);
        int lastHour = calendar.get(Calendar.HOUR_OF_DAY);

        int[] arrPeroid = peroid;
        int length = peroid.length;
        for (int j = 0; j < length; j++) {
            int periodItem = arrPeroid[j];
            Log.d("AirPushTiming", "lastHour" + lastHour + ", peroidItem = " + periodItem + ", hour = " + hour);
            if (periodItem == hour) {
                result = true;
                break;
            }
            if (checkHourPero &&
                    periodItem > lastHour && periodItem < hour) {
                result = true;
                Log.d("AirPushTiming", "isAdjust ------ " + periodItem + "\t" + lastHour + "\t" + hour);
                break;
            }
        }
        Log.d("AirPushTiming", "adjust = " + result);
        return result;
    }

    public static int[] parsePeriod(String peroid) {
        Log.d("AirPushTiming", "period = " + peroid);

        // A string matching neither form leaves this empty array, so isCurrentTimeInPeriod then
        // returns false.
        int[] period = new int[0];
        // Explicit form: "r" followed by one- or two-digit hours separated by commas; values are
        // used as written, with no range check.
        if (peroid.matches("r\\d{1,2}(,\\d{1,2})*")) {
            Log.d("AirPushTiming", "matches 1");
            period = parseHours(peroid.replace("r", "").split(","));
        } else if (peroid.matches("\\d{1,2}")) {
            Log.d("AirPushTiming", "matches 2");

            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // an interval of 0 falls back to every 2 hours
            int step = Integer.valueOf(peroid) == 0 ? 2 : Integer.valueOf(peroid);
            // e.g. "5" at hour 22 gives count 4 and hours 22, 3, 8, 13; a step above 24 gives
            // count 0 and an empty array.
            int count = 24 / step;
            period = new int[count];
            int hour = currentHour;
            int index = 0;
            while (hour < currentHour + 24 && index < count) {
                period[index] = hour < 24 ? hour : hour - 24;
                hour += step;
                index += 1;
            }
        }

        if (PushConfig.debug) {
            StringBuilder result = new StringBuilder();
            int[] arrHours = period;
            int length = period.length;
            for (int i = 0; i < length; i++) {
                int hours = arrHours[i];
                result.append(hours + ",");
            }

            Log.d("AirPushTiming", "getTime: " + result);
        }

        return period;
    }

    /**
     * Integer.valueOf throws on non-numeric entries, but parsePeriod's regex lets only digits
     * through.
     */
    public static int[] parseHours(String[] values) {
        if (values == null || values.length < 1) {
            return new int[0];
        }

        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Integer.valueOf(values[i]);
        }

        return result;
    }
}
