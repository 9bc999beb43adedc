package com.mibelor.maid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galtenor.kxqp.utils.CKService;

/**
 * The download service: each <pkg>.action.downloadcomp intent goes to a DownloadComponentService
 * worker; the service stops once no download task runs. A <pkg>.action.download intent names one
 * file (filename, filepath, urlpath, md5), the download CKService does.
 * The code starts it by the component name com.mibelor.maid.hac15yh79ifgb.
 */
public class DownloadTaskService extends Service {
    private static final String TAG = "DownloadTaskService";
    private TaskManager taskManager;

    @Override
    public void onCreate() {
        super.onCreate();
        taskManager = new TaskManager(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "no task left, stop");
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (getPackageName() + ".action.download").equals(intent.getAction())) {
            startService(new Intent(intent).setClass(this, CKService.class).setAction(getPackageName() + ".action.dcomp"));
        } else if (intent != null) {
            Log.d(TAG, "onStartCommand action = " + intent.getAction());
            try {
                new DownloadComponentService(taskManager, this).handleIntent(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
