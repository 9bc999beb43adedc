package com.galtenor.kxqp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.galtenor.kxqp.util.VersionUtil;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.PrefsUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Paths of the app's resource folder, the server config request, and starting the app's own
 * services by action (Android 5 and later refuse implicit service intents, so the action is
 * resolved to this package's component first).
 */
public class UrlUtils {
    private static final String TAG = "UrlUtils";
    private static final String CONFIG_URL = "https://config.example/serverConfig.php";

    // The folder that holds game_res; it ends with '/'.
    public static String getBasePath(Context context) {
        return ApkInfoHelper.getDataPath(context);
    }

    /**
     * Fetches the server config (JSON with "pkg64List" and the other switches) and stores it in
     * global_config_from_server/config_value. Blocking; true when a JSON reply was stored.
     */
    public static boolean requestServerConfig(Context context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            String body = "pkg=" + context.getPackageName()
                    + "&versionCode=" + VersionUtil.getVersionCode(context)
                    + "&mainCh=" + VersionUtil.getChannelId(context)
                    + "&subCh=" + VersionUtil.getSubChannelId(context)
                    + "&issl=1";
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                return false;
            }
            InputStream in = conn.getInputStream();
            StringBuilder sb = new StringBuilder();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "UTF-8"));
            }
            in.close();
            String reply = sb.toString().trim();
            new JSONObject(reply);
            PrefsUtil.putSpString(context, "global_config_from_server", "config_value", reply);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "requestServerConfig: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // The next periodic component check of the download service, in 12 hours.
    public static void scheduleCheck(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
        intent.putExtra("checkPeriod", true);
        schedule(context, intent, 1, AlarmManager.INTERVAL_HALF_DAY);
    }

    // The next statistics upload, in a day.
    public static void scheduleReport(Context context) {
        schedule(context, new Intent("com.galtenor.kxqp.action.upload"), 2, AlarmManager.INTERVAL_DAY);
    }

    private static void schedule(Context context, Intent intent, int requestCode, long delay) {
        resolve(context, intent);
        try {
            PendingIntent pi = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pi);
        } catch (Exception e) {
            Log.d(TAG, "schedule: " + e);
        }
    }

    public static void sendIntent(Context context, Intent intent) {
        startService(context, intent);
    }

    public static void startService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        resolve(context, intent);
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.d(TAG, "startService: " + e);
        }
    }

    // An intent without a component gets this package's service that answers its action.
    private static void resolve(Context context, Intent intent) {
        if (intent.getComponent() != null) {
            return;
        }
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        if (list != null && list.size() > 0 && list.get(0).serviceInfo != null) {
            intent.setComponent(new ComponentName(context.getPackageName(), list.get(0).serviceInfo.name));
        }
    }
}
