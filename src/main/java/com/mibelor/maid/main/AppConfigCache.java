/*
 * Keeps an in-memory list of package names flagged for forced screen handling, built from a JSON
 * config stored in the "appsConfig" preferences. saveAppConfig stores the raw JSON with a
 * timestamp and rebuilds the list from its "ext" object. needForceScreen answers from the list
 * and, on a miss, parses the stored JSON again for that one package. A package is flagged when its
 * "attr" string parses to an int with bit 0x400 set.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigCache {
    /**
     * Shared by both methods: needForceScreen only adds to it, while saveAppConfig clears and
     * refills it.
     */
    public static List<String> forceScreenPackages = new ArrayList<>();

    /**
     * Only positive results are cached, so each call for an unflagged package reads and parses the
     * stored config again. With no stored config it returns false. A missing or non-numeric attr
     * throws inside the try, is caught, and also yields false.
     */
    public static boolean needForceScreen(Context context, String pkg) {
        if (!forceScreenPackages.contains(pkg)) {
            SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
            String cache = sp.getString("app_config_all", "");
            if (TextUtils.isEmpty(cache)) {
                return false;
            }
            try {
                JSONObject cacheObject = new JSONObject(cache);
                JSONObject extJson = cacheObject.optJSONObject("ext");
                if (extJson != null) {
                    JSONObject pkgInfo = extJson.optJSONObject(pkg);
                    if (pkgInfo != null) {
                        String attr = pkgInfo.optString("attr");
                        int attrInt = Integer.parseInt(attr);
                        Log.d("MultiAppUtil", "checkNeedForceScreen: " + attrInt + ", " + pkg);
                        // 0x400 equals 1024, so this tests that single bit: attr "1025" gives 1025
                        // & 0x400 = 1024 and is flagged, while attr "3" gives 0 and is not.
                        if ((attrInt & 0x400) == 1024) {
                            if (!forceScreenPackages.contains(pkg)) {
                                forceScreenPackages.add(pkg);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("MultiAppUtil", "checkNeedForceScreen: size = " + forceScreenPackages.size());
        boolean contains = forceScreenPackages.contains(pkg);
        Log.d("MultiAppUtil", "checkNeedForceScreen: " + contains);
        return contains;
    }


    public static void saveAppConfig(Context context, String data) {
        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        // The raw string is stored before parsing, so even invalid JSON replaces the stored
        // config.
        sp.edit().putString("app_config_all", data).commit();
        sp.edit().putLong("app_config_time", System.currentTimeMillis()).commit();
        Log.d("MultiAppUtil", "setAppConfigList: " + data);
        try {
            // If parsing fails here, the list is not cleared and keeps its previous entries.
            JSONObject cacheObject = new JSONObject(data);
            JSONObject extJson = cacheObject.optJSONObject("ext");
            Log.d("MultiAppUtil", "setAppConfigList: extJson = " + extJson);
            if (extJson != null) {
                Iterator<String> keys = extJson.keys();
                // The list is cleared only once "ext" is found, then refilled. An exception
                // mid-loop, such as an entry whose attr is not a number, stops the rebuild with
                // only the packages added before it.
                forceScreenPackages.clear();
                while (keys.hasNext()) {
                    String pkg = keys.next();
                    JSONObject pkgInfo = extJson.optJSONObject(pkg);
                    String attr = pkgInfo.optString("attr");
                    int attrInt = Integer.parseInt(attr);
                    Log.d("MultiAppUtil", "setAppConfigList: " + attrInt + ", " + pkg);
                    if ((attrInt & 0x400) == 1024) {
                        if (!forceScreenPackages.contains(pkg)) {
                            forceScreenPackages.add(pkg);
                        }
                    }
                }
            } else {
                forceScreenPackages.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MultiAppUtil", "setAppConfigList: size = " + forceScreenPackages.size());
    }
}
