package com.mibelor.maid.main.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;

import java.util.Hashtable;
import java.util.Map;

/**
 * The signed-in user's account as cloned games see it through PlatService: user id, nickname,
 * VIP level and gem count. The data is loaded on request from the user's stored account; until
 * then, and once the user signs out, getData() is null. Loading answers PlatService with message 24 (Boolean: a user is signed
 * in) and message 0 / property 255 (all properties changed).
 */
public class GemManager {
    private static GemManager instance;

    private Context context;
    private Map<String, Object> data;

    private GemManager() {
    }

    public static synchronized GemManager getInstance() {
        if (instance == null) {
            instance = new GemManager();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public Map<String, Object> getData() {
        if (context != null && !UserInfoPrefs.getInstance().isLoggedIn(context)) {
            data = null;
        }
        return data;
    }

    /** Only String and Integer values, the types ParcelableMap carries. */
    public Map<String, Object> getUserProperties() {
        Map<String, Object> values = new Hashtable<String, Object>();
        Map<String, Object> current = getData();
        if (current != null) {
            values.putAll(current);
        }
        return values;
    }

    public int getGemCount() {
        Map<String, Object> current = getData();
        Object count = current == null ? null : current.get("gemCount");
        return count instanceof Integer ? (Integer) count : 0;
    }

    public void requestData() {
        boolean loaded = false;
        if (context != null && UserInfoPrefs.getInstance().isLoggedIn(context)) {
            Map<String, Object> values = new Hashtable<String, Object>();
            String userId = UserInfoPrefs.getInstance().getUserId(context);
            values.put("uid", userId == null ? "" : userId);
            String nickname = UserInfoPrefs.getInstance().getDecryptedString(
                    context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS), UserPrefKeys.NICKNAME);
            values.put("nickname", TextUtils.isEmpty(nickname) ? "" : nickname);
            values.put("vip", UserInfoPrefs.getInstance().getVipLevel(context));
            values.put("gemCount", getGemCount());
            data = values;
            loaded = true;
        } else {
            data = null;
        }
        Handler handler = PlatService.getHandler();
        if (handler != null) {
            PlatService.sendMessage(handler.obtainMessage(24, Boolean.valueOf(loaded)));
            if (loaded) {
                PlatService.sendMessage(handler.obtainMessage(0, 255, 0));
            }
        }
    }
}
