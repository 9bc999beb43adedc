package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and forwards a home-key press to the app's own
 * "<pkg>.homekey.pressed" broadcast, which the home screen refreshes on.
 */
public class CloseSystemDialogsReceiver extends BroadcastReceiver {
    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        if (TextUtils.equals(intent.getStringExtra(KEY_REASON), REASON_HOME_KEY)) {
            // back home: an app that finishes adding from now on is announced once (HomeOrBackNotification)
            PrefsUtil.putSpBoolean(context, "HomeOrBackNotificationOpertor", "already_back_home", true);
            HomeOrBackNotification.setAlreadySendNotification(context, false);
            Intent pressed = new Intent(context.getPackageName() + ".homekey.pressed");
            pressed.setPackage(context.getPackageName());
            context.sendBroadcast(pressed);
        }
    }
}
