// Stand-in for the virtualisation engine's game launcher (starts a cloned game inside the engine
// and reports its life cycle back to it). Here the game named by extra.orig.package is opened
// through its launch intent (any other intent is started as is); the engine notifications have
// nothing to update.
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameLauncher {

    /** Starts the game; onStarted runs on the main thread once it was started. */
    public static void launch(Context context, Intent intent, Runnable onStarted) {
        String game = intent.getStringExtra("extra.orig.package");
        Intent launch = game == null ? null : context.getPackageManager().getLaunchIntentForPackage(game);
        try {
            context.startActivity(launch != null ? launch : intent);
        } catch (Exception e) {
            Log.d("GameLauncher", "launch failed " + e);
            return;
        }
        if (onStarted != null) {
            new Handler(Looper.getMainLooper()).post(onStarted);
        }
    }

    public static void onGameEnd(Context context) {
    }

    public static void onBackground(Context context) {
    }
}
