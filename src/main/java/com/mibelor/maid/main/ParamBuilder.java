package com.mibelor.maid.main;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the small JSON parameter strings that go with statistics events and service intents:
 * getInstance().create().put("pkg", pkg).put("uid", "1").build() gives {"pkg":...,"uid":"1"}.
 */
public class ParamBuilder {
    private static ParamBuilder instance;

    public static synchronized ParamBuilder getInstance() {
        if (instance == null) {
            instance = new ParamBuilder();
        }
        return instance;
    }

    public static ParamBuilder instance() {
        return getInstance();
    }

    public Params create() {
        return new Params();
    }

    public Params begin() {
        return create();
    }

    public Params newBuilder() {
        return create();
    }

    public Params newParams() {
        return create();
    }

    public static class Params {
        private final JSONObject json = new JSONObject();

        public Params put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // a null key or a non-finite number is left out
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
