/*
 * Wraps Android SharedPreferences in static helpers that get, put, remove and clear typed values
 * by preference file name and key. Every helper first asks getSpObject for the file. That lookup
 * accepts only names in a fixed list and caches one SharedPreferences per name in a shared map.
 * When the context is null, the name is empty or the name is not listed, puts and removals do
 * nothing and gets return the caller's default. The unprefixed methods at the end only forward to
 * the Sp-prefixed ones.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrefsUtil {

    /**
     * Allow-list of preference file names. getSpObject matches names by exact, case-sensitive
     * equality, so a file must be added here before any helper can read or write it.
     */
    private final static String[] SP_FILE_NAMES = new String[]{
            "launch_float_window",
            "activity_icon_sp_file",
            "pay_path_sp_file",
            "search_history",
            "data_move",
            "app_position",
            "jrttStream",
            "off_standard_position",
            "pl_version_config",
            "ext_app_info",
            "app_splash_sp_file",
            "hf_pay_switch",
            "v_p_temp",
            "open_freePay",
            "firstStart",
            "has_free_tip",
            "free_tip",
            "has_pop_dialog",
            "pop_dialog",
            "has_pop_safe_dialog",
            "has_pop_safe",
            "gdt_splash",
            "identify_app_info",
            "has_delete_recomm_mm",
            "feature_all",
            "lazy_sign",
            "app_use_time_file",
            "pay_pre_use_file",
            "splash_time_day_first",
            "universal_file",
            "about_fake_device",
            "check_notification_permission",
            "sundry_config",
            "HomeOrBackNotificationOpertor",
            "mainInfo",
            "push_config",
            "main_process",
            "encourage_mission",
            "permission_file",
            "ali_app",
            "random_coupon",
            "user_phone_info",
            "ext_pay_app_info",
            "sp_pn_cfg_info",
            "customer_service_info",
            "touTiaoApi",
            "about_one_more_icon",
            "alipay",
            "global_config_from_server",
            "wx_abi",
            "inner_app"
    };


    /**
     * Holds at most one SharedPreferences per allowed name, filled on first use. It is read and
     * written only inside the synchronized getSpObject, and entries are never removed.
     */
    private static Map<String, SharedPreferences> spCache = new HashMap<String, SharedPreferences>();

    /**
     * Empties the whole file with commit, which blocks until the write finishes. An unlisted name
     * leaves nothing cleared.
     */
    public static void clearSp(Context context, String spFileName) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().clear().commit();
        }
    }

    /**
     * Removes one key, also with a blocking commit.
     */
    public static void removeSp(Context context, String spFileName, String spKey) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().remove(spKey).commit();
        }
    }

    /**
     * Uses apply, which updates the in-memory values at once and writes to disk in the background.
     * The int and boolean setters commit synchronously instead.
     */
    public static void putSpFloat(Context context, String spFileName, String spKey, float value) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().putFloat(spKey, value).apply();
        }
    }

    /**
     * Uses commit, so the calling thread waits for the disk write.
     */
    public static void putSpInt(Context context, String spFileName, String spKey, int value) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().putInt(spKey, value).commit();
        }
    }

    public static void putSpLong(Context context, String spFileName, String spKey, long value) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().putLong(spKey, value).apply();
        }
    }

    /**
     * Written with apply. Passing a null value makes SharedPreferences drop the key, as remove
     * would.
     */
    public static void putSpString(Context context, String spFileName, String spKey, String value) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().putString(spKey, value).apply();
        }

    }

    /**
     * Committed synchronously, like putSpInt, clearSp and removeSp.
     */
    public static void putSpBoolean(Context context, String spFileName, String spKey, boolean value) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            sp.edit().putBoolean(spKey, value).commit();
        }
    }

    /**
     * Returns defaultValue both when the key is absent and when the file cannot be obtained, so
     * callers cannot tell the two apart. SharedPreferences throws ClassCastException if the key
     * holds a non-int value.
     */
    public static int getSpInt(Context context, String spFileName, String spKey, int defaultValue) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getInt(spKey, defaultValue);
        }
        return defaultValue;
    }

    public static long getSpLong(Context context, String spFileName, String spKey, long defaultValue) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getLong(spKey, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Resolves a file name to its cached SharedPreferences. For example, a null context returns
     * null. "search_history" is listed, so its first call opens the file and stores it in spCache,
     * and later calls return that same instance. "unknown" is not listed, so it is logged and
     * yields null. The whole method is synchronized so concurrent first calls cannot both open and
     * cache the same name.
     */
    private static synchronized SharedPreferences getSpObject(Context context, String spFileName) {
        if (context == null || TextUtils.isEmpty(spFileName)) {
            return null;
        }
        // The allow-list check comes before the cache check, so an unlisted name is rejected even
        // if spCache somehow held it.
        List<String> list = Arrays.asList(SP_FILE_NAMES);
        if (list != null && !list.contains(spFileName)) {
            Log.e("SpManager", "getSpObject invalid " + spFileName);
            return null;
        }

        if (spCache.containsKey(spFileName)) {
            SharedPreferences sharedPreferences = spCache.get(spFileName);
            if (sharedPreferences != null) {
                return sharedPreferences;
            }
        }

        // Opened with MODE_MULTI_PROCESS and cached, so this instance serves every later call for
        // the name.
        SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName, Context.MODE_MULTI_PROCESS);
        spCache.put(spFileName, sharedPreferences);
        return sharedPreferences;
    }

    /**
     * Both branches return a primitive boolean that is then boxed, so the Boolean result is never
     * null.
     */
    public static Boolean getSpBoolean(Context context, String spFileName, String spKey, boolean defaultValue) {

        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getBoolean(spKey, defaultValue);
        }
        return defaultValue;
    }

    /**
     * The default is returned as given, so a null default can give a null result.
     */
    public static String getSpString(Context context, String spFileName, String spKey, String defaultValue) {
        SharedPreferences sp = getSpObject(context, spFileName);
        if (sp != null) {
            return sp.getString(spKey, defaultValue);
        }
        return defaultValue;
    }

    /**
     * The get/put/remove helpers below only delegate to their Sp-prefixed counterparts and add no
     * checks of their own.
     */
    public static Boolean getBoolean(Context context, String spFileName, String spKey, boolean defaultValue) {
        return getSpBoolean(context, spFileName, spKey, defaultValue);
    }

    public static int getInt(Context context, String spFileName, String spKey, int defaultValue) {
        return getSpInt(context, spFileName, spKey, defaultValue);
    }

    public static long getLong(Context context, String spFileName, String spKey, long defaultValue) {
        return getSpLong(context, spFileName, spKey, defaultValue);
    }

    public static String getString(Context context, String spFileName, String spKey, String defaultValue) {
        return getSpString(context, spFileName, spKey, defaultValue);
    }

    public static void putBoolean(Context context, String spFileName, String spKey, boolean value) {
        putSpBoolean(context, spFileName, spKey, value);
    }

    public static void putInt(Context context, String spFileName, String spKey, int value) {
        putSpInt(context, spFileName, spKey, value);
    }

    public static void putLong(Context context, String spFileName, String spKey, long value) {
        putSpLong(context, spFileName, spKey, value);
    }

    public static void putString(Context context, String spFileName, String spKey, String value) {
        putSpString(context, spFileName, spKey, value);
    }

    public static void remove(Context context, String spFileName, String spKey) {
        removeSp(context, spFileName, spKey);
    }
}
