/*
 * Builds device-tagged JSON requests for a mission service and keeps the mission list in
 * preferences. buildParams merges device, version and user fields with the caller's parameters.
 * syncMissions and reportMissionStatus encode that JSON with PayUtil's XOR/Base64 pair, post it
 * through NetUtils on a new thread and decode the reply. syncMissions stores the switch, the date
 * and the pending missions under "encourage_mission", and the stored date gates the next sync.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.VersionUtil;
import com.mibelor.maid.main.model.PayUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionApi {
    /**
     * Returns the JSON string, or null if any step throws. Caller params are put last, so a key
     * such as "model" in params replaces the device value. rid is added only when the user id is
     * non-empty.
     */
    public static String buildParams(Context context, Map<String, Object> params) {
        try {
            String aid = DeviceIdUtils.getAid(context);
            String imei = DeviceIdUtils.getImei(context);
            String imsi = DeviceIdUtils.getImsi(context);
            String pkgName = context.getPackageName();
            String model = DeviceIdUtils.getModel();
            String screen = DeviceIdUtils.getScreen(context);
            int compVer = VersionUtil.getCompVersion(context);
            int mainVer = VersionUtil.getMainVersion(context);
            int otaVer= VersionUtil.getOtaVersion(context);
            int chid = VersionUtil.getChannelId(context);
            int subchid = VersionUtil.getSubChannelId(context);
            JSONObject object = new JSONObject();
            object.put("aid", aid);
            object.put("imei", imei);
            object.put("imsi", imsi);
            object.put("pkgName", pkgName);
            object.put("model", model);
            object.put("screen", screen);
            object.put("compVer", compVer);
            object.put("mainVer", mainVer);
            object.put("otaVer", otaVer);
            object.put("chid", chid);
            object.put("subchid", subchid);
            String rid = UserInfoPrefs.getInstance().getUserId(context);
            if (!TextUtils.isEmpty(rid)) {
                object.put("rid", rid);
            }
            if (params != null) {
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    object.put(key, params.get(key));
                }
            }
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An out-of-range index returns the same array instance. Otherwise a new array is built
     * without that element: length 3 and index 1 yields elements 0 and 2.
     */
    public static JSONArray removeArrayItem(JSONArray array, int index) {
        if (index < 0 || index > array.length() - 1) {
            return array;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i == index) {
                continue;
            }
            jsonArray.put(array.opt(i));
        }
        return jsonArray;
    }

    /**
     * Skips the request when the stored date equals today's local date in yyyy-MM-dd form. The
     * stored date is the server's task date, so the guard matches only while the server returns
     * that same format.
     */
    public static void syncMissions(final Context context) {
        String d = "yyyy-MM-dd";
        String date = new SimpleDateFormat(d).format(new Date());
        String missionDate = PrefsUtil.getSpString(context,
                "encourage_mission", "date", "");
        if (!TextUtils.isEmpty(missionDate) && TextUtils.equals(date, missionDate)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("func", "1");
                    String data = buildParams(context, params);
                    // buildParams returns null on failure, so nothing is sent.
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    String key = "YOUR_XOR_KEY";
                    String postData = PayUtil.xorBase64Encode(data, key);
                    String response = PayUtil.xorBase64Decode(
                            NetUtils.post("http://api.example/banner/bubble.php", postData), key, "utf-8");
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.optInt("code");
                    // Any code other than 1, including a missing one (optInt gives 0), leaves the
                    // stored data unchanged.
                    if (code != 1) {
                        return;
                    }
                    JSONObject dataObject = responseObject.optJSONObject("data");
                    JSONObject taskObject = dataObject.optJSONObject("task");
                    JSONArray listArray = dataObject.optJSONArray("list");
                    // Switch and date are written before the list is read. A reply without "list"
                    // therefore still updates them, then throws at the loop and keeps the old
                    // missions.
                    PrefsUtil.putSpInt(context, "encourage_mission",
                            "switch", taskObject.optInt("switch"));
                    PrefsUtil.putSpString(context, "encourage_mission",
                            "date", taskObject.optString("date"));
                    // drop the missions the user has already taken part in
                    for (int i = listArray.length() - 1; i >= 0; i--) {
                        JSONObject missionObject = listArray.getJSONObject(i);
                        if (missionObject.optInt("user_status") > 0) {
                            // Iterating from the end keeps the lower indices valid after each
                            // removal, because removeArrayItem shifts later elements down. With
                            // three items where 0 and 2 have user_status > 0, i=2 and then i=0 are
                            // removed, leaving one.
                            listArray = removeArrayItem(listArray, i);
                        }
                    }
                    PrefsUtil.putSpString(context,
                            "encourage_mission",
                            "missions", listArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns without calling the callback when the user is not logged in. Sends func "2" with
     * status 3, and adds id and date only when both are non-empty. The callback gets onSuccess
     * with the decoded reply, or onError when the decoded reply is empty.
     */
    public static void reportMissionStatus(Context context, String id, String date, final HttpRequester.ResultCallback callback) {
        boolean isLogin = UserInfoPrefs.getInstance().isLoggedIn(context);
        if (!isLogin) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("func", "2");
        params.put("status", 3);
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(date)) {
            params.put("id", id);
            params.put("date", date);
        }
        final String key = "YOUR_XOR_KEY";
        // Parameters are built and encoded on the calling thread; only the post and the decode run
        // on the worker.
        final String data = PayUtil.xorBase64Encode(buildParams(context, params), key);
        // Callers are on the main thread (HttpRequester callbacks): the request and the callback run on a worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = PayUtil.xorBase64Decode(
                        NetUtils.post("http://api.example/banner/bubble.php", data), key, "utf-8");
                if (!TextUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onError("response is null");
                    }
                }
            }
        }).start();
    }
}
