package com.mibelor.maid.main;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the clone processes started from the app: while enabled it records when each app was
 * last started in which space ("pkg_uid" -> start time in ms).
 */
public class ProcessMonitor {
    private static boolean enabled;
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    public static synchronized void setEnabled(boolean enable) {
        enabled = enable;
        if (!enable) {
            startTimes.clear();
        }
    }

    public static synchronized void onAppStart(String pkg, int uid) {
        if (enabled && pkg != null) {
            startTimes.put(pkg + "_" + uid, System.currentTimeMillis());
        }
    }
}
