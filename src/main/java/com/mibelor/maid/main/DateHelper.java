package com.mibelor.maid.main;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * The current moment, moved by a number of whole days with setOffset. getTimeMillis gives the
     * start (00:00 local time) of that day.
     */
    public static class DayTime {
        private final Calendar calendar = Calendar.getInstance();

        public DayTime setOffset(int days) {
            calendar.add(Calendar.DAY_OF_YEAR, days);
            return this;
        }

        public Date getDate() {
            return calendar.getTime();
        }

        public long getTimeMillis() {
            Calendar dayStart = (Calendar) calendar.clone();
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(Calendar.MINUTE, 0);
            dayStart.set(Calendar.SECOND, 0);
            dayStart.set(Calendar.MILLISECOND, 0);
            return dayStart.getTimeInMillis();
        }
    }
}
