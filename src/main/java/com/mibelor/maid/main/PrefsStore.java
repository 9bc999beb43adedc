package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

// The self-update state in one prefs file: isCheckVn, isNewVersion, MD5, mVerName, mVerCose,
// downloadId, update_ignore, isSeeAbout, seeVn.
public class PrefsStore {

    private static final String FILE_NAME = "version_update";
    private static PrefsStore instance;

    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public static PrefsStore get(Context context) {
        return getInstance(context);
    }

    // Waits until the writes queued on this store and on the given prefs are on disk, so that
    // another process started next reads them.
    public static void sync(Context context, SharedPreferences other) {
        if (context != null) {
            getInstance(context).prefs.edit().commit();
        }
        if (other != null) {
            other.edit().commit();
        }
    }

    public Boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
