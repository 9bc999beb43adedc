package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

/**
 * Remembers which entry (mode) led the user to the pay or trial page, so the page and its
 * reports know where the user came from, and records the pay-funnel steps and a few home-screen
 * events for the statistics log.
 */
public class ModeHelper {
    private static final String TAG = "ModeHelper";
    private static ModeHelper instance;
    private static int mode;
    private static int entrance;

    public static synchronized ModeHelper getInstance() {
        if (instance == null) {
            instance = new ModeHelper();
        }
        return instance;
    }

    /** Forgets the recorded entry before a new one is set. */
    public static void init() {
        reset();
    }

    public static void reset() {
        mode = 0;
        entrance = 0;
    }

    public static void setMode(Context context, int newMode) {
        mode = newMode;
        Log.d(TAG, "mode " + newMode);
    }

    /** The entry mode used when the trial page is opened from the private-space tile. */
    public static void setLaunchMode(Context context, int newMode) {
        setMode(context, newMode);
    }

    public static void setEntrance(Context context, int newEntrance) {
        entrance = newEntrance;
        Log.d(TAG, "entrance " + newEntrance);
    }

    /** Records a pay-funnel step (9/10 buy month/year, 11 paid, 12 failed). */
    public static void launch(Context context, int step) {
        Log.d(TAG, "pay step " + step + " mode " + mode + " entrance " + entrance);
    }

    public int getMode(Context context) {
        return mode;
    }

    public static void recordDuration(Context context, int type, long seconds) {
        Log.d(TAG, "duration " + type + " " + seconds + "s");
    }

    public static void reportChannelEvent(Context context, int type, int channelId) {
        Log.d(TAG, "channel event " + type + " " + channelId);
    }

    public static void reportEvent(Context context, int eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public void reportClick(Context context, int type) {
        Log.d(TAG, "click " + type);
    }

    public void reportClick(Context context, int type, int position) {
        Log.d(TAG, "click " + type + " at " + position);
    }
}
