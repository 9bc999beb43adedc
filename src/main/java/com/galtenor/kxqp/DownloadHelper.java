package com.galtenor.kxqp;

import android.content.Context;

import com.mibelor.maid.main.StatReporter;

/**
 * Promoted apps fetched while the home screen was in the background are held (MainFragment's hot
 * list) and handed over here once it is shown again; each gets the report it would have had at
 * once (type 1: the app was shown).
 */
public class DownloadHelper {

    public static void queueDownload(Context context, int type, DownloadTask task) {
        if (context == null || task == null) {
            return;
        }
        StatReporter.report(context, type, task);
    }
}
