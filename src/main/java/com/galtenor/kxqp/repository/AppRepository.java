package com.galtenor.kxqp.repository;

import android.content.Context;

import com.mibelor.maid.main.AppInfo;

import java.util.ArrayList;

/**
 * Source of the per-user app lists ahead of the app_list XML files. The lists are kept only in
 * those files (InitialData parses them), so this answers null and callers read the file.
 */
public class AppRepository {

    private static AppRepository instance;

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    /** null means "not held here": the caller parses the app_list file itself. */
    public ArrayList<AppInfo> queryApps(int type, int uid, String packageName, boolean vip) {
        return null;
    }
}
