/*
 * Fetches push entries from a server on an hourly alarm and stores them. The first handleStart
 * posts a handshake message, and its handler arms a one-hour RTC alarm. onResetTimeAlarm answers
 * that alarm's action: it re-arms the alarm and calls requestPushData when no period is known or
 * the current time falls inside it. requestPushData gathers parameters on a new thread, including
 * the latest stored index per type, fetches the reply and parses it into pendingItems and
 * periodBuffer. saveItemsToDb then writes the items and starts the intent that leads to
 * handleIntent raising notifications.
 */
package com.android.airpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.utils.BaseService;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.net.http.HttpClient;
import com.galtenor.kxqp.net.http.Request;
import com.galtenor.kxqp.net.http.Response;
import com.galtenor.kxqp.net.http.UrlBuilder;
import com.mibelor.maid.dispatch.PushNotifier;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class PushService extends BaseService {
	public static boolean debug = false;
    public static boolean enabled = true;
    /**
     * Message codes for MessageHandler. Only the handshake code does work; the other two only log
     * when debug is on.
     */
    private static final int MSG_REQUEST_PUSH_SHAKEHAND = 1;
    private static final int MSG_REQUEST_PUSH_DETAIL = 2;
    private static final int MSG_REQUEST_PUSH_SAVETODB = 3;

    /**正式服务器地址*/
    private String serverUrl = "http://push-server.example/pushmess.php";

    private PushConfig config;
    private MessageHandler handler;
    /**
     * Replaced by a LinkedList in the constructor. It is filled by the request thread and drained
     * by saveItemsToDb on that same thread.
     */
    private List<PushItem> pendingItems = new ArrayList<>(5);
    private Context context;
    /**
     * Holds the "period" string from the last parsed reply. It stays empty until a reply parses,
     * and onResetTimeAlarm treats empty as "always request".
     */
    private StringBuffer periodBuffer = new StringBuffer();
    private boolean active = true;
    /**
     * Makes sure only the first handleStart schedules the handshake.
     */
    private boolean firstTrigger = true;


    public PushService(Context context, PushConfig config) {
        super(context);
        this.config = config;
        // The configured URL replaces the field's initial value before any request is made.
        serverUrl = this.config.getServerUrl(context);
        // Must be set before resetAlarm or PushUtils build intents, because they target this class
        // name with setClassName.
        PushUtils.setServiceClassName(this.config.getServiceClassName(context));
        this.context = context;
        if(debug)Log.e("AirPushService", "onCreate###");
        handler = new MessageHandler();
        pendingItems = new LinkedList<>();
        PushLifecycle.start(this.context);
    }

    /**
     * Returns the body text only for HTTP 200, and null for any other status.
     */
    public static String post(String urlStr, int connectTimeout, int readTimeout) {

        HttpClient httpClient = new HttpClient.Builder()
                .readTimeout(readTimeout)
                .connectTimeout(connectTimeout)
                .build();
        Request request = new Request.Builder().url(urlStr)
                .build();
        Response response = httpClient.newCall(request).execute();
        boolean isValid = response.code() == HttpURLConnection.HTTP_OK;
        String result = isValid ? response.body().string() : null;

        return result;
    }

    private void setFirstAlarm() {
        Log.d("AirPushService", "第一次设置Alarm");
        resetAlarm();
    }

    private final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that constructed the service, since the Handler was created there
            // without a Looper argument.
            switch(msg.what) {
                case MSG_REQUEST_PUSH_SHAKEHAND:
                    String sMSG_REQUEST_PUSH_SHAKEHAND = "MSG_REQUEST_PUSH_SHAKEHAND";
                    if(debug)Log.e("AirPushService", sMSG_REQUEST_PUSH_SHAKEHAND);
                    // The handshake does not contact the server. It only arms the first alarm, so
                    // the first fetch waits until that alarm is answered.
                    setFirstAlarm();
                    break;
                case MSG_REQUEST_PUSH_DETAIL:
                    String sMSG_REQUEST_PUSH_DETAIL = "MSG_REQUEST_PUSH_DETAIL";
                    if(debug)Log.e("AirPushService", sMSG_REQUEST_PUSH_DETAIL);
                    break;
                case MSG_REQUEST_PUSH_SAVETODB:
                    String sMSG_REQUEST_PUSH_SAVETODB = "MSG_REQUEST_PUSH_SAVETODB";
                    if(debug)Log.e("AirPushService", sMSG_REQUEST_PUSH_SAVETODB);
                    break;
            }
        }
    }

    private void saveItemsToDb() {
        Log.d("AirPushService", "handleCheckerSaveToDB");
        Intent intent;
        // Copying and then clearing means each parsed item is written once, even if saveItemsToDb
        // runs again later.
        List<PushItem> pendingItemsCopy = new ArrayList<>();
        List<PushItem> showItems = new ArrayList<>();
        pendingItemsCopy.addAll(pendingItems);
        pendingItems.clear();

        for(PushItem item : pendingItemsCopy) {
            PushDbHelper.getInstance(context).writePushItem(item);
            // thirdApp items are stored but do not count toward the new-message broadcast.
            if(item.getType() != PushItem.thirdAppType) {
                showItems.add(item);
            }
        }

        // The broadcast, action package name plus ".hasNewPushMsg", is sent only when at least one
        // non-thirdApp item arrived.
        if(showItems.size() > 0) {
            intent = new Intent(getPackageName() + ".hasNewPushMsg");
            sendBroadcast(intent);
        }

        if(debug)Log.i("AirPushService", "Asking LBService to impl pushes");
        // Starts the save-done intent even when the reply held no items.
        PushUtils.startSaveDbService(context);
    }

    public void release() {
        if(debug)Log.e("AirPushService", "onDestroy###");
        PushLifecycle.stop(context);

        // Passing null removes every pending message and callback, including a handshake that has
        // not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Any queued message with the same code is dropped first, so repeated calls keep only the
     * latest. time is the delay in milliseconds.
     */
    public void scheduleMessage(Context context, int nMsg, int time) {
        if(debug)Log.i("AirPushService", "scheduleLocalMsg nMsg=" + nMsg + ", time = " + time);
        handler.removeMessages(nMsg);

        Message msg = handler.obtainMessage(nMsg);
        msg.arg2 = 1;
        handler.sendMessageDelayed(msg, time);
    }

    public void handleStart(Intent intent, int startID) {
        if (firstTrigger) {
            firstTrigger = false;
            Log.d("AirPushService", "第一次触发");
            scheduleMessage(context, MSG_REQUEST_PUSH_SHAKEHAND, 0);
        }
    }

    /** The host's answer to <pkg>.action.RESET_TIME_ALARM: re-arm the hourly alarm, pull in the server's hours. */
    public void onResetTimeAlarm() {
        // Re-arms before deciding, so the hourly cycle continues whether or not a request is made.
        resetAlarm();
        String period = periodBuffer.toString();
        // An empty period means no reply has been parsed yet, so the request goes ahead. Otherwise
        // PushTiming decides from the parsed period and the last push time.
        if (period.length() == 0 || PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(period), true,
                PushPreferences.getLastPushTime(context))) {
            requestPushData();
        }
    }

    /** The host's answer to <pkg>.action.SAVE_DB_OVER_ALARM: the stored pushes become notifications. */
    @Override
    public void handleIntent(Intent intent) {
        PushNotifier.notifyNew(context);
    }

    public void sendData(HashMap<String,Object> value){
        if(config!=null){
            config.addParams(value);
        }
    }

    public void resetAlarm() {
        Log.d("AirPushService", "resetPushAlarm");
        Intent intent = new Intent(context.getPackageName() + ".action.RESET_TIME_ALARM");
        intent.setClassName(context, PushUtils.getServiceClassName());
        // Request code 0 and flags 0 give an equal PendingIntent for the same action and class.
        // cancel below therefore removes the alarm armed earlier before the new one is set.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // A one-shot alarm an hour from now. It repeats only because onResetTimeAlarm calls
        // resetAlarm again. RTC does not wake the device, so it fires at the first wake after that
        // time.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    public void requestPushData() {
        // When this check fails, nothing is sent and the last push time is left unchanged.
        if (!DeviceIdUtils.isRequestAllowed(context)){
            return;
        }
        if (debug) {
            Toast.makeText(context, "pushDetailData", Toast.LENGTH_SHORT).show();
        }


        final HashMap<String, Object> params = new HashMap<String, Object>();

        // Recorded before the thread runs, so a failed request still counts as the last push time.
        PushPreferences.setLastPushTime(context);

        Runnable runnable = new Runnable(){
            public void run() {
                params.put("chid", VersionUtil.getChannelId(context));
                params.put("subchid", VersionUtil.getSubChannelId(context));
                params.put("pkg", context.getPackageName());
                params.put("ver", VersionUtil.getVersion(context));
                params.put("mainver", VersionUtil.getMainVersion(context));
                params.put("compver", config.getCompVersion(context));
                params.put("vn", VersionUtil.getVersionName(context));
                params.put("api", Build.VERSION.SDK_INT);
                params.put("sdkV", Build.VERSION.RELEASE);
                String brand = DeviceIdUtils.getBrand();
                // Spaces are removed and the text lowercased. For example "Some Brand" becomes
                // "somebrand". model is handled the same way.
                brand = brand.replace(" ", "");
                params.put("brand", brand.toLowerCase().trim());
                String model = DeviceIdUtils.getModel();
                model = model.replace(" ", "");
                params.put("model", model.toLowerCase().trim());
                params.put("aid", DeviceIdUtils.getAndroidId(context));

                PackageManager packageManager = PushService.this.getPackageManager();
                try {
                    // Looks up a fixed package's version. If that package is not installed,
                    // getPackageInfo throws and both fields are left out.
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.mm", 0);
                    params.put("wxCode", packageInfo.versionCode);
                    params.put("wxVerName", packageInfo.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("AirPushService", "exception = " + e.getMessage());
                }

                if (config.hasUid(context)) {
                    params.put("uid", config.getUid(context));
                }
                String ouid = config.getOuid(context);
                if(ouid != null){
                    params.put("ouid", ouid);
                }
                params.put("issl", "1");
                // The latest stored index per type, for example {"news":7}. It is serialized,
                // Base64-encoded with flag value 8, then URL-encoded before being sent as "data".
                JSONObject dataJson = PushItem.buildIndexJson(context);
                Log.d("AirPushService", "dataJson = " + dataJson);
                String data = dataJson.toString();
                data = android.util.Base64.encodeToString(data.getBytes(), 8);
                try {
                    // If URL encoding throws, the Base64 text is sent unencoded.
                    data = URLEncoder.encode(data, "UTF-8");
                    if (debug) {
                        Log.v("AirPushService", "ver encode:" + new String(android.util.Base64.decode(URLDecoder.decode(data, "UTF-8"), 8)));
                    }
                    Log.v("AirPushService", "ver :" + data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AirPushService", "Exception " + e.getMessage());
                }
                params.put("data", data);
                // Lets the config add or overwrite parameters before the URL is built from them.
                sendData(params);
                String url = serverUrl;
                // Both timeouts are 15000. A null result means the status was not 200, and nothing
                // is parsed or saved.
                String result = post(UrlBuilder.buildUrl(url,params), 15000, 15000);
                try {
                    if (result != null) {
                        Log.d("AirPushService", "result = " + result);
                        // Also refreshes periodBuffer, which the next onResetTimeAlarm reads.
                        List<PushItem> items = PushItem.parseItems(result, periodBuffer);
                        pendingItems.addAll(items);
                        // saveItemsToDb runs here on the background thread, not on the handler's
                        // thread.
                        saveItemsToDb();
                    } else {
                        Log.d("AirPushService", "handleCheckerShakehandRequest: error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Each call starts its own thread, so the network call and the database writes stay off
        // the calling thread.
        new Thread(runnable).start();

    }
}
