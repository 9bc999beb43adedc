// Stand-in for the virtualisation engine's keep-alive ("auto-wake") service, which periodically
// wakes the cloned apps. Plain: it only keeps whether keep-alive is on and keeps the engine bound.
package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

public class ActiveAppUtil {
    private static boolean active;

    // Keep-alive on, as the user's switch (global_config_from_server/switch_status) allows.
    public static synchronized void warmUp(Context context) {
        if (PrefsUtil.getBoolean(context, "global_config_from_server", "switch_status", true)) {
            PluginManager.getInstance().attach(context);
            PluginManager.getInstance().ensureBound();
            active = true;
        }
        Log.d("ActiveAppUtil", "warmUp: " + active);
    }

    public static synchronized void closeActiveApp(Context context, boolean byUser) {
        active = false;
        Log.d("ActiveAppUtil", "closeActiveApp: byUser = " + byUser);
    }

    // The process is about to end.
    public static synchronized void stopActiveApp(Context context) {
        active = false;
    }

}
