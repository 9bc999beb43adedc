package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Keeps the clone engine's background processes in line with its spaces: after spaces are added or
 * removed, processes of apps that are no longer installed in their space are stopped.
 */
public class BackgroundCleaner {
    private static BackgroundCleaner instance;

    public static synchronized BackgroundCleaner getInstance() {
        if (instance == null) {
            instance = new BackgroundCleaner();
        }
        return instance;
    }

    public void refresh(Context context) {
        PluginManager pm = PluginManager.getInstance();
        for (Integer uid : pm.getUsers()) {
            List<ActivityManager.RunningAppProcessInfo> processes = pm.getRunningProcesses(uid);
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String pkg = process.processName;
                int pos = pkg.indexOf(':');
                if (pos > 0) {
                    pkg = pkg.substring(0, pos);
                }
                if (pm.getPackageInfo(uid, pkg, 0) == null) {
                    pm.forceStop(uid, pkg);
                }
            }
        }
    }
}
