package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages never offered for cloning: the fixed list of the add-app screen plus the
 * ';'-separated "black_list" of the app config ("appsConfig" prefs).
 */
public class ExcludedApps {
    public static String[] load(Context context) {
        List<String> excluded = new ArrayList<>();
        for (String packageName : AddAppActivity.EXCLUDED_PACKAGES) {
            excluded.add(packageName);
        }
        SharedPreferences prefs = context.getSharedPreferences("appsConfig", 0);
        String blackList = prefs.getString("black_list", null);
        if (blackList != null) {
            for (String packageName : blackList.split(";")) {
                if (!TextUtils.isEmpty(packageName) && !excluded.contains(packageName)) {
                    excluded.add(packageName);
                }
            }
        }
        return excluded.toArray(new String[excluded.size()]);
    }
}
