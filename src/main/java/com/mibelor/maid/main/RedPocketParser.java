package com.mibelor.maid.main;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the red-pocket ad config (prefs adSwitcher/redPocket2), a JSON object, into its
 * "picture", "gif" and "link" values ("" when absent).
 */
public class RedPocketParser {

    public Map<String, String> parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<String, String>();
        map.put("picture", object.optString("picture"));
        map.put("gif", object.optString("gif"));
        map.put("link", object.optString("link"));
        return map;
    }
}
