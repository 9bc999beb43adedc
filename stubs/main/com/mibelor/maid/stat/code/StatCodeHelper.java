// Stand-in for the analytics SDK's activity counter (bound to the stat component named by the key).
// It binds at once and counts the starts per key in memory.
package com.mibelor.maid.stat.code;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatCodeHelper {
    private static final Map<String, StatCodeHelper> helpers = new HashMap<String, StatCodeHelper>();
    private int count;

    public static synchronized StatCodeHelper getInstance(Context context, String key) {
        StatCodeHelper helper = helpers.get(key);
        if (helper == null) {
            helper = new StatCodeHelper();
            helpers.put(key, helper);
        }
        return helper;
    }

    // true: bound and counted
    public synchronized boolean startCount() {
        count++;
        return true;
    }
}
