package com.galtenor.kxqp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.PushConfig;
import com.android.airpush.PushDbHelper;
import com.android.airpush.PushService;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.HomeOrBackNotification;
import com.mibelor.maid.main.LazySignUtil;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UploadService;
import com.mibelor.maid.main.model.PayUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's background service. Screens, alarms and other processes send it actions; each action is
 * handed to the code that owns it. Slow work runs on the service's own worker thread.
 */
public class SmtServService extends Service {
    private static final String TAG = "SmtServService";

    private PushService pushService;
    private HandlerThread workerThread;
    private Handler worker;

    /**
     * True while one of the app's own screens is in the foreground.
     */
    public static boolean hasActivities() {
        return ApkInfoHelper.isDisplayStyleEnabled();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("SmtServService");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        pushService = new PushService(this, new PushConfig());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        final String pkg = getPackageName();
        Log.d(TAG, "onStartCommand: " + action);
        if ("com.galtenor.kxqp.action.init".equals(action)) {
            pushService.handleStart(intent, startId);
            worker.post(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        } else if ((pkg + ".action.write.info").equals(action)) {
            worker.post(new Runnable() {
                @Override
                public void run() {
                    writeInfo(intent);
                }
            });
        } else if ((pkg + ".action.PULL_INFO_ALARM").equals(action)) {
            pushService.requestPushData();
        } else if ((pkg + ".action.RESET_TIME_ALARM").equals(action)) {
            pushService.onResetTimeAlarm();
        } else if ((pkg + ".action.SAVE_DB_OVER_ALARM").equals(action)) {
            pushService.handleIntent(intent);
        } else if ((pkg + ".action.LAZY_PUSH_ALARM").equals(action)) {
            worker.post(new Runnable() {
                @Override
                public void run() {
                    LazySignUtil.queryLazySignNotice(SmtServService.this, true);
                }
            });
        } else if (HomeOrBackNotification.getShowNotificationAction(pkg).equals(action)) {
            HomeOrBackNotification.handleActionShowLauncherNotification(this, intent, worker);
        } else if ("com.galtenor.kxqp.action.notification.statistics".equals(action)) {
            String type = intent.getStringExtra("notification");
            int index = intent.getIntExtra("index", 0);
            if (!TextUtils.isEmpty(type) && index > 0) {
                PushDbHelper.getInstance(this).updateShowOrRead(type, index, "read", 1);
                EventTracker.getInstance().newEvent().desc("notification click").content(type + "_" + index).send(this);
            }
        } else if ("com.galtenor.kxqp.action.upload".equals(action)) {
            Intent upload = new Intent(intent);
            upload.setComponent(new ComponentName(this, UploadService.class));
            startService(upload);
        } else if ("com.galtenor.kxqp.action.addApps".equals(action)) {
            final String pkgs = intent.getStringExtra("pkgs");
            worker.post(new Runnable() {
                @Override
                public void run() {
                    addApps(pkgs);
                }
            });
        } else if ((pkg + ".action.set.value.about.multi").equals(action)) {
            saveMultiEngineInfo(intent);
        } else if ("action.get.custom.info".equals(action)) {
            final String customizedPkg = intent.getStringExtra("customized_pkg");
            if (!TextUtils.isEmpty(customizedPkg)) {
                PrefsUtil.putSpString(this, "firstStart", "customized_pkg", customizedPkg);
                worker.post(new Runnable() {
                    @Override
                    public void run() {
                        VersionManager vm = VersionManager.getInstance();
                        vm.init(SmtServService.this);
                        vm.checkCustomizedApk();
                    }
                });
            }
        } else if ("com.galtenor.kxqp.action.t490".equals(action)) {
            EventTracker.getInstance().newEvent().desc("usage access setting").id(490)
                    .content("" + intent.getBooleanExtra("PermSetting", false)).send(this);
        } else if ((pkg + ".action.check_back_up_app").equals(action)) {
            worker.post(new Runnable() {
                @Override
                public void run() {
                    ArmAppManager.getInstance().checkNeedBackupsWx(SmtServService.this);
                }
            });
        } else if ((pkg + ".action_check_cache_icon").equals(action)) {
            worker.post(new Runnable() {
                @Override
                public void run() {
                    ApkInfoHelper helper = ApkInfoHelper.getInstance();
                    helper.setContext(SmtServService.this);
                    helper.cacheAppIcons(SmtServService.this);
                }
            });
        } else if ((pkg + ".action.pg").equals(action)) {
            // engine side: keep the clone engine bound after a launch changed its plugins
            PluginManager.getInstance().ensureBound();
        } else if ("com.galtenor.kxqp.action.new_year.statistics".equals(action)) {
            EventTracker.getInstance().newEvent().desc("new year entry").send(this);
        }
        // "com.galtenor.kxqp.action.SmtServService" only keeps the service started.
        return START_NOT_STICKY;
    }

    // Brings up the clone engine and the periodic jobs, then tells the start screen.
    private void init() {
        PlatformSdk.getInstance().sdkInit(this);
        ApkInfoHelper.getInstance().initPlugin(this);
        LazySignUtil.resetAlarm(this);
        Intent done = new Intent(getPackageName() + ".action.init.done");
        done.setPackage(getPackageName());
        sendBroadcast(done);
    }

    /**
     * type 2: the free-pay state computed in another process is recomputed and stored here.
     * type 5: "info" is [{spFileName, keyValues:[{keyName, value, valueType}]}] with valueType
     * 1 int, 2 float, 3 long, 4 String, 5 boolean.
     * type 8: a statistics event (description, prikey1, prikey2).
     */
    private void writeInfo(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        try {
            if (type == 2) {
                PayUtil.checkFreePayWithSync(this, true, true);
            } else if (type == 5) {
                JSONArray files = new JSONArray(intent.getStringExtra("info"));
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    String spFileName = file.getString("spFileName");
                    JSONArray keyValues = file.getJSONArray("keyValues");
                    for (int j = 0; j < keyValues.length(); j++) {
                        JSONObject kv = keyValues.getJSONObject(j);
                        String key = kv.getString("keyName");
                        switch (kv.getInt("valueType")) {
                            case 1:
                                PrefsUtil.putSpInt(this, spFileName, key, kv.getInt("value"));
                                break;
                            case 2:
                                PrefsUtil.putSpFloat(this, spFileName, key, (float) kv.getDouble("value"));
                                break;
                            case 3:
                                PrefsUtil.putSpLong(this, spFileName, key, kv.getLong("value"));
                                break;
                            case 4:
                                PrefsUtil.putSpString(this, spFileName, key, kv.getString("value"));
                                break;
                            case 5:
                                PrefsUtil.putSpBoolean(this, spFileName, key, kv.getBoolean("value"));
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (type == 8) {
                EventTracker.getInstance().newEvent().desc(intent.getStringExtra("description"))
                        .id(intent.getIntExtra("prikey1", 0)).priority(intent.getIntExtra("prikey2", 0)).send(this);
            }
        } catch (Exception e) {
            Log.d(TAG, "writeInfo: " + e);
        }
    }

    // The companion engine announced by the server: package, version, download and quota.
    private void saveMultiEngineInfo(Intent intent) {
        Context context = this;
        PrefsUtil.putSpString(context, "ext_app_info", "pkg", intent.getStringExtra("pkgname"));
        PrefsUtil.putSpString(context, "ext_app_info", "vcode", intent.getStringExtra("vc"));
        PrefsUtil.putSpString(context, "ext_app_info", "vname", intent.getStringExtra("vn"));
        PrefsUtil.putSpString(context, "ext_app_info", "size", intent.getStringExtra("size"));
        PrefsUtil.putSpString(context, "ext_app_info", "path", intent.getStringExtra("durl"));
        PrefsUtil.putSpString(context, "ext_app_info", "md5", intent.getStringExtra("md5"));
        PrefsUtil.putSpString(context, "ext_app_info", "flag", intent.getStringExtra("flag"));
        PrefsUtil.putSpString(context, "ext_app_info", "dlink", intent.getStringExtra("dlink"));
        String count = intent.getStringExtra("count");
        if (!TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count)) {
            PrefsUtil.putSpInt(context, "ext_app_info", "cnt", Integer.parseInt(count));
        }
    }

    // Clones the chosen device apps into the main space, then reports the list as done.
    private void addApps(String pkgs) {
        if (!TextUtils.isEmpty(pkgs)) {
            ApkInfoHelper helper = ApkInfoHelper.getInstance();
            helper.setContext(this);
            helper.initPlugin(this);
            for (String appPkg : pkgs.split(";")) {
                String path = helper.getInstalledApkPathFor(this, appPkg);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                boolean added = PlatformSdk.getInstance().makeAppCacheNew(this, path, false, 0, true);
                Log.d(TAG, "addApps: " + appPkg + " = " + added);
            }
        }
        Intent done = new Intent(getPackageName() + ".action.addList.done");
        done.setPackage(getPackageName());
        sendBroadcast(done);
    }

    @Override
    public void onDestroy() {
        if (pushService != null) {
            pushService.release();
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        super.onDestroy();
    }
}
