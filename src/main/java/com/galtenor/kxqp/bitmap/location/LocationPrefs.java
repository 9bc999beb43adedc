package com.galtenor.kxqp.bitmap.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last virtual location set for each clone space (uid), as text; "" when none was set.
 */
public class LocationPrefs {
    private static final String FILE = "virtual_location";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getLastLatitude(Context context, int uid) {
        return prefs(context).getString("latitude_" + uid, "");
    }

    public static String getLastLongitude(Context context, int uid) {
        return prefs(context).getString("longitude_" + uid, "");
    }

    public static void saveLastLatitude(Context context, int uid, String latitude) {
        prefs(context).edit().putString("latitude_" + uid, latitude).apply();
    }

    public static void saveLastLongitude(Context context, int uid, String longitude) {
        prefs(context).edit().putString("longitude_" + uid, longitude).apply();
    }
}
