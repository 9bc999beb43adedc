package com.galtenor.kxqp.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.model.ShareParams;

import org.json.JSONObject;

/**
 * Fetches the user's share (invite) code from the backend and stores it where
 * ShareUtil.getShareCode reads it (prefs "alipay", key "share_code" + user id).
 */
public class ShareClientUtil {
    private static final String SHARE_INFO_URL = "http://api.example/shareinfo.php";

    // POSTs AES(JSON {rid, pkgName, chid, subchid, vercode, aid, imei}); the reply is plain JSON {shareCode}
    public static void fetchToServerForShareInfo(Context context, HttpRequester.ResultCallback callback) {
        String body = "";
        try {
            JSONObject json = new JSONObject();
            json.put("rid", userId(context));
            json.put("pkgName", context.getPackageName());
            json.put("chid", VersionUtil.getChannelId(context));
            json.put("subchid", VersionUtil.getSubChannelId(context));
            json.put("vercode", VersionUtil.getVersionCode(context));
            json.put("aid", DeviceIdUtils.getAid(context));
            json.put("imei", DeviceIdUtils.getImei(context));
            body = AesCrypto.encryptWithDefaultKey(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.getInstance().post(SHARE_INFO_URL, body, callback);
    }

    // null when the reply is not the expected JSON
    public static ShareParams getShareInfo(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            ShareParams params = new ShareParams();
            params.setShareCode(json.optString("shareCode", ""));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveData(Context context, ShareParams params) {
        if (params == null || TextUtils.isEmpty(params.getShareCode())) {
            return;
        }
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences("alipay", mode);
        sp.edit().putString("share_code" + userId(context), params.getShareCode()).commit();
    }

    // the same user id ShareUtil.getShareCode keys the code by
    private static String userId(Context context) {
        String userId = UserInfoPrefs.getInstance().getUserId(context);
        if (TextUtils.equals(userId, "null")) {
            userId = "";
        }
        return userId == null ? "" : userId;
    }
}
