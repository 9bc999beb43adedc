/*
 * Holds one push entry (a numeric index, a JSON payload array and a type string) and converts
 * between server JSON and the stored index state. parseItems reads a server response keyed by type
 * names. It puts the response's "period" string into a caller-supplied buffer and returns one item
 * for each type whose "index_" is a plain digit string. buildIndexJson works the other way: it
 * asks PushDbHelper for the latest stored row of each type and records that row's index under the
 * type name. Both walk allTypes, which leaves out pushJarType, so that type is never parsed or
 * reported.
 */
package com.android.airpush;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushItem {
    /**
     * Returned by getData when no payload was parsed, so callers always get a non-null array.
     */
    public static final JSONArray EMPTY_DATA = new JSONArray();
    public static String vipType = "vip";
    public static String updateType = "update";
    public static String officialActivityType = "officalActivity";
    public static String newsType = "news";
    public static String targetType = "target";
    public static String batchType = "batch";
    public static String skipTargetType = "skipTarget";
    public static String thirdAppType = "thirdApp";
    public static String pushJarType = "pushJar";

    /**
     * This order decides the order of the items that parseItems returns.
     */
    private static final String[] allTypes = {
            vipType,
            updateType,
            officialActivityType,
            newsType,
            targetType,
            batchType,
            skipTargetType,
            thirdAppType
    };

    private int index;

    private JSONArray data;
    private String type;

    public boolean shown = false;

    public PushItem(int index, JSONArray data, String type) {
        super();
        this.index = index;
        this.data = data;
        this.type = type;
    }

    /**
     * periodBuffer is cleared and refilled only after the response parses as a JSON object.
     * optString gives "" for a missing "period". If the JSON parse fails, the buffer keeps its old
     * contents and the list comes back empty.
     */
    public static List<PushItem> parseItems(String response, StringBuffer periodBuffer) {
        List<PushItem> items = new ArrayList<PushItem>();
        try {
            JSONObject itemsObject = new JSONObject(response);
            periodBuffer.delete(0, periodBuffer.length());
            periodBuffer.append(itemsObject.optString("period"));

            for(String type : allTypes) {
                JSONObject item = itemsObject.optJSONObject(type);
                if(item == null) {
                    continue;
                }

                String indexStr = item.optString("index_");
                // Rejects missing, signed or non-integer values. For example "12" passes, while
                // "-1", "1.0" and "12a" are skipped.
                if(TextUtils.isEmpty(indexStr) || !indexStr.matches("\\d+")) {
                    continue;
                }

                // A digit-only string beyond int range, such as "3000000000", makes
                // Integer.valueOf throw NumberFormatException. That is not a JSONException, so it
                // leaves this method.
                int index = Integer.valueOf(indexStr);

                // optJSONArray gives null when "data" is missing or is not an array, and getData
                // turns that into EMPTY_DATA.
                JSONArray data = item.optJSONArray("data");
                items.add(new PushItem(index, data, type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    public int getIndex() {
        return index;
    }

    public JSONArray getData() {
        return data == null ? EMPTY_DATA : data;
    }

    public String getType() {
        return type;
    }

    public static JSONObject buildIndexJson(Context context) {
        PushDbHelper dbHelper = null;
        Cursor cursor = null;
        JSONObject indexJson = new JSONObject();
        try {
            dbHelper = PushDbHelper.getInstance(context);
            for(String type : allTypes) {
                // Each type gets its own cursor, which is closed before the next query, so only
                // one is open at a time.
                cursor = dbHelper.queryLatestByType(type);

                // Types with no stored rows are left out of the JSON rather than sent with a
                // default.
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // For example, if the latest stored "news" row has index_ 7, the result
                        // gains {"news":7}.
                        indexJson.put(type, cursor.getLong(cursor.getColumnIndex("index_")));
                    }
                }

                if(cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            // An exception stops the loop. Types already added stay in the returned object.
            e.printStackTrace();
        }  finally {
            Log.d("PushItem", "indexJson = " + indexJson);
        }

        return indexJson;
    }

    public boolean isShown() {
        return shown;
    }
}
