// Stand-in for the analytics SDK's static reporters (page views, clicks, actions, download
// events). Every report is logged and dropped.
package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.DownloadTask;

public class StatReporter {

    private static final String TAG = "StatReporter";
    private static StatReporter instance;

    public static synchronized StatReporter getInstance() {
        if (instance == null) {
            instance = new StatReporter();
        }
        return instance;
    }

    public static void report(Context context, int action, DownloadTask task) {
        log("report", String.valueOf(action));
    }

    public static void report(Context context, String appId, String pkg, String page, String version,
                              String value, String extra) {
        log("report", page + " " + value + " " + pkg);
    }

    public static void report(Context context, String appId, String pkg, String page, String version,
                              String value, String value2, String extra) {
        log("report", page + " " + value + " " + value2 + " " + pkg);
    }

    public static void reportAction(Context context, String appId, String action, String version) {
        log("action", action);
    }

    public static void reportClick(Context context, String appId, String pkg, String page, String version,
                                   String value, String extra) {
        log("click", page + " " + value);
    }

    public static void reportEvent(Context context, String appId, String event, String version) {
        log("event", event);
    }

    public static void reportEvent(String appId, String key, String comment, int type, int progress,
                                   int eventId, int value, Object source, String taskId) {
        log("event", key + " " + eventId + " " + progress);
    }

    public static void reportPageView(Context context, String appId, String page, String version) {
        log("page", page);
    }

    public static void updateStatus(Context context, int status, DownloadTask task) {
        log("status", String.valueOf(status));
    }

    public void reportDownloadClick(Context context, DownloadTask task) {
        log("downloadClick", task == null ? "" : task.downloadUrl);
    }

    private static void log(String kind, String what) {
        Log.d(TAG, kind + ": " + what);
    }
}
