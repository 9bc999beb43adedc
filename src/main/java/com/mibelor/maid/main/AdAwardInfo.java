package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Request parameters and stored reply of the "watch ads to earn VIP" page. The page sends
 * buildParams (encrypted) to the award server and keeps the URL-decoded reply, a JSON object, in
 * prefs gdt_splash/server_info. The getters read that reply as of the last refreshServerInfo.
 */
public class AdAwardInfo {
    private static JSONObject serverInfo;

    /**
     * type "3" asks for the current state, "1" reports an ad click, "2" claims the pending VIP; uid
     * names the device and rid the signed-in user.
     */
    public static String buildParams(Context context, String type) {
        StringBuilder sb = new StringBuilder();
        append(sb, "type=", type);
        append(sb, "&uid=", VersionInfo.getInstance(context).getUid());
        append(sb, "&rid=", UserInfoPrefs.getInstance().getUserId(context));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, Object value) {
        String text = String.valueOf(value);
        if (!TextUtils.isEmpty(text) && !"null".equalsIgnoreCase(text)) {
            sb.append(key).append(text);
        }
    }

    /** Re-reads the stored reply; an absent or unreadable reply leaves every value at 0 / "". */
    public static synchronized void refreshServerInfo(Context context) {
        String info = PrefsUtil.getSpString(context, "gdt_splash", "server_info", "");
        JSONObject object = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                object = new JSONObject(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        serverInfo = object == null ? new JSONObject() : object;
    }

    private static synchronized JSONObject info(Context context) {
        if (serverInfo == null) {
            refreshServerInfo(context);
        }
        return serverInfo;
    }

    /** VIP days earned by ads and not yet claimed. */
    public static int getTodayAwardVipCount(Context context) {
        return info(context).optInt("todayAwardVipCount", 0);
    }

    /** Ad clicks counted today. */
    public static int getTodayAwardCount(Context context) {
        return info(context).optInt("todayAwardCount", 0);
    }

    public static int getTodayLimit(Context context) {
        return info(context).optInt("todayLimit", 0);
    }

    public static int getTotalLimit(Context context) {
        return info(context).optInt("totalLimit", 0);
    }

    /** VIP days claimed so far. */
    public static int getReceivedVipDays(Context context) {
        return info(context).optInt("receivedVipDays", 0);
    }

    public static String getVipImageUrl(Context context) {
        return info(context).optString("vipImageUrl", "");
    }

    public static String getAdBackgroundUrl(Context context) {
        return info(context).optString("adBackgroundUrl", "");
    }

    public static String getRules(Context context) {
        return info(context).optString("rules", "");
    }
}
