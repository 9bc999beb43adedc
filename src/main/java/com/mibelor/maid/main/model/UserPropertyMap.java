package com.mibelor.maid.main.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's properties as one Serializable intent extra (PlatService's property broadcast).
 */
public class UserPropertyMap implements Serializable {
    private HashMap<String, Object> map = new HashMap<String, Object>();

    public void setMap(Map<String, Object> values) {
        map = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
    }

    @Override
    public String toString() {
        return "UserPropertyMap" + map;
    }
}
