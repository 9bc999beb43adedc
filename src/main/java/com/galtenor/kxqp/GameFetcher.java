package com.galtenor.kxqp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the app's server for promoted apps to fill an activity icon slot. Runs the request on the
 * calling thread, so callers call it from a worker.
 */
public class GameFetcher {
    private static final String TAG = "GameFetcher";
    private static final String URL_HOT_APPS = "https://api.example/hotapps.php";

    /**
     * packageType and packageFrom say which promotion is asked for, exclude lists the packages
     * already shown (comma separated), count how many apps are wanted. Apps installed on the
     * device are left out unless includeInstalled. Returns an empty list when the server gives
     * nothing or cannot be reached.
     */
    public static List<DownloadTask> fetch(Context context, int packageType, int packageFrom, String exclude,
                                           int count, boolean includeInstalled) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        HttpURLConnection conn = null;
        try {
            String url = Uri.parse(URL_HOT_APPS).buildUpon()
                    .appendQueryParameter("packageType", String.valueOf(packageType))
                    .appendQueryParameter("packageFrom", String.valueOf(packageFrom))
                    .appendQueryParameter("exclude", exclude == null ? "" : exclude)
                    .appendQueryParameter("num", String.valueOf(count))
                    .appendQueryParameter("pkg", context.getPackageName())
                    .build().toString();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return tasks;
            }
            JSONArray apps = new JSONObject(read(conn.getInputStream())).optJSONArray("apps");
            PackageManager pm = context.getPackageManager();
            for (int i = 0; apps != null && i < apps.length() && tasks.size() < count; i++) {
                JSONObject app = apps.getJSONObject(i);
                DownloadTask task = new DownloadTask();
                task.name = app.optString("name");
                task.icon = app.optString("icon");
                task.downloadUrl = app.optString("downloadUrl");
                task.packageName = app.optString("packageName");
                task.versionCode = app.optInt("versionCode");
                if (!includeInstalled && pm.getLaunchIntentForPackage(task.packageName) != null) {
                    continue;
                }
                tasks.add(task);
            }
        } catch (Exception e) {
            Log.d(TAG, "fetch failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tasks;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
