package com.galtenor.kxqp.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Tells whether the account is banned, from the flag stored in prefs "account_ban" (key "banned",
 * or "banned_<id>" for another account). Without a stored flag nobody is banned.
 */
public class BanChecker {
    private final Context context;

    public BanChecker(Context context) {
        this.context = context;
    }

    /** id null means the signed-in account. */
    public boolean isBanned(String id) {
        if (context == null) {
            return false;
        }
        String key = TextUtils.isEmpty(id) ? "banned" : "banned_" + id;
        return context.getSharedPreferences("account_ban",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getBoolean(key, false);
    }
}
