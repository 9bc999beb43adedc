package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The private space of the home grid: whether it is enabled (it is once a first app was cloned)
 * and the state of its entry: -1 not decided yet, 0 entry always shown, 1 entry hidden.
 */
public class PrivSpaceManager {
    private static PrivSpaceManager instance;

    public static synchronized PrivSpaceManager getInstance() {
        if (instance == null) {
            instance = new PrivSpaceManager();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    public void enable(Context context) {
        prefs(context).edit().putBoolean("enabled", true).commit();
    }

    public int getState(Context context) {
        return prefs(context).getInt("state", -1);
    }

    public void setState(Context context, int state) {
        prefs(context).edit().putInt("state", state).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("priv_space",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }
}
