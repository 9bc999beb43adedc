/*
 * Writes SharedPreferences values taken from a server JSON array. Each element names a preferences
 * file in "spFileName" and lists "keyValues" entries of keyName, value and valueType. Each value
 * string is converted according to its type code, and each file's entries are committed together.
 * Elements without a name or entries are skipped. A JSON or number error stops the whole import,
 * but files committed earlier stay written.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *
 * 解析后台返回的json 保存下来
 *
 */

public class SpDataImporter {
    public static void saveSpFromJson(Context context,String json){
        // Type codes: 1 int, 2 float, 3 long, 4 string, 5 boolean. Any other code, including 0
        // when valueType is missing, writes nothing for that entry.
        final int value_type_int = 1;
        final int value_type_long = 3;
        final int value_type_float = 2;
        final int value_type_string = 4;
        final int value_type_boolean = 5;
        Log.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: start");
        if (context == null || TextUtils.isEmpty(json)) {
            Log.e("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: context is null or jsonStr is empty ");
            return;
        }
        try {
            SharedPreferences sp;
            SharedPreferences.Editor e;
            // The top level must be an array. Otherwise the JSONException is caught and nothing is
            // written.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null){
                    continue;
                }
                String spFileName = object.optString("spFileName");
                if (TextUtils.isEmpty(spFileName)){
                    continue;
                }
                Log.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: spName = " + spFileName );
                sp = context.getSharedPreferences(spFileName, context.MODE_MULTI_PROCESS);
                e = sp.edit();

                JSONArray keyValues = object.optJSONArray("keyValues");
                // A file without entries is skipped before commit, so the editor opened above is
                // dropped unused.
                if (keyValues == null || keyValues.length() == 0) {
                    continue;
                }
                for (int j = 0; j < keyValues.length(); j++) {
                    JSONObject item = keyValues.optJSONObject(j);
                    if (item == null) {
                        continue;
                    }
                    String keyName = item.optString("keyName");
                    // A missing value becomes an empty string, which Integer, Float or Long
                    // parsing rejects. The exception is caught below, which drops this file's
                    // uncommitted entries and all later files. For example, keyName "a", value
                    // "12", valueType 1 gives putInt("a", 12).
                    String value = item.optString("value");
                    int valueType = item.optInt("valueType");
                    switch (valueType) {
                        case value_type_int:
                            e.putInt(keyName, Integer.valueOf(value));
                            break;
                        case value_type_float:
                            e.putFloat(keyName, Float.valueOf(value));
                            break;
                        case value_type_long:
                            e.putLong(keyName, Long.valueOf(value));
                            break;
                        case value_type_string:
                            e.putString(keyName, String.valueOf(value));
                            break;
                        case value_type_boolean:
                            // Only "true" in any case gives true. Every other string gives false.
                            e.putBoolean(keyName, Boolean.valueOf(value));
                            break;
                    }
                }
                // Commits once per file, so one failing file does not undo the files before it.
                e.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: end");
    }
}
