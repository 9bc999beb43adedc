package com.mibelor.maid.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.dispatch.callback.MessageCallback;

/**
 * Opens the target of a push: a web address in the browser, otherwise an activity of this app by class name.
 */
public class Navigator {
    private static final String TAG = "Navigator";

    public static void navigate(Context context, String target, MessageCallback callback) {
        Log.d(TAG, "navigate: " + target);
        if (TextUtils.isEmpty(target)) {
            if (callback != null) {
                callback.onFailed("target is empty");
            }
            return;
        }
        Intent intent;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), target));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }
}
