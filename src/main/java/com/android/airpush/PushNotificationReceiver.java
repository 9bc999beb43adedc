/*
 * Handles the broadcast sent when a notification posted with outShow is tapped. It unwraps the
 * "realIntent" extra. If that intent carries a positive "index" and a non-empty "notification"
 * type, it reports them to a statistics service in this package. It then starts the real intent as
 * a new task.
 */
package com.android.airpush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class PushNotificationReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Parcelable realIntent = intent.getParcelableExtra("realIntent");
            Log.d("PushNotificationReceive", "realIntent = " + realIntent);
            try {
                if (realIntent instanceof Intent) {
                    int index = ((Intent) realIntent).getIntExtra("index", 0);
                    String notificationType = ((Intent) realIntent).getStringExtra("notification");
                    Log.d("PushNotificationReceive", "index = " + index + ", type = " + notificationType);
                    // Both conditions are required; e.g. index 0, the default when the extra is
                    // missing, skips the report, but the activity still starts.
                    if (!(TextUtils.isEmpty(notificationType) || index <= 0)) {
                        Intent newIntent = new Intent("com.galtenor.kxqp.action.notification.statistics");
                        newIntent.putExtra("notification", notificationType);
                        newIntent.putExtra("index", index);
                        newIntent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        context.startService(newIntent);
                    }
                    ((Intent) realIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity((Intent) realIntent);
                    return;
                }
                // Reached for a missing or non-Intent extra; nothing is started.
                Log.d("PushNotificationReceive", "is not intent");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
