package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app lock list: prefs "lock_app", key "lock_app_package", a ','-separated list of
 * "pkg_uid" keys (the format AppLockActivity reads).
 */
public class LockAppChecker {
    private static LockAppChecker instance;

    public static synchronized LockAppChecker getInstance() {
        if (instance == null) {
            instance = new LockAppChecker();
        }
        return instance;
    }

    public String getLockKey(AppInfo appInfo) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppPackageName())) {
            return null;
        }
        return appInfo.getAppPackageName() + "_" + appInfo.getUid();
    }

    public boolean isLocked(Context context, AppInfo appInfo) {
        String key = getLockKey(appInfo);
        return key != null && readKeys(context).contains(key);
    }

    public void lockApp(Context context, AppInfo appInfo) {
        String key = getLockKey(appInfo);
        if (key == null) {
            return;
        }
        List<String> keys = readKeys(context);
        if (!keys.contains(key)) {
            keys.add(key);
            writeKeys(context, keys);
        }
    }

    public void unlockApp(Context context, AppInfo appInfo) {
        removeLock(context, getLockKey(appInfo));
    }

    public void onAppRemoved(Context context, AppInfo appInfo) {
        removeLock(context, getLockKey(appInfo));
    }

    public void removeLock(Context context, String key) {
        if (key == null) {
            return;
        }
        List<String> keys = readKeys(context);
        if (keys.remove(key)) {
            writeKeys(context, keys);
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lock_app", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);
    }

    private synchronized List<String> readKeys(Context context) {
        List<String> keys = new ArrayList<String>();
        for (String key : Arrays.asList(prefs(context).getString("lock_app_package", "").split(","))) {
            if (key.length() > 0) {
                keys.add(key);
            }
        }
        return keys;
    }

    private synchronized void writeKeys(Context context, List<String> keys) {
        prefs(context).edit().putString("lock_app_package", TextUtils.join(",", keys)).commit();
    }
}
