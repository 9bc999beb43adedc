// Stand-in for the analytics upload service (action com.galtenor.kxqp.action.upload): it takes the
// request, logs what it would have uploaded, and stops.
package com.mibelor.maid.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class UploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d("UploadService", "upload dropped: " + intent.getAction() + " " + intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
