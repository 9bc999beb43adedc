// Stand-in for the engine's shortcut-start service (action <pkg>.platform.gameplugin.action.START_FROM_SHORTCUT):
// without the engine it opens the real app named by extra.orig.package through its launch intent.
package com.mibelor.maid.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class GameShortcutService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String pkg = intent == null ? null : intent.getStringExtra("extra.orig.package");
        Log.d("GameShortcutService", "start " + pkg);
        if (pkg != null) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(launch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
