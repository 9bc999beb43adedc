// Stand-in for the 64-bit helper engine (the "<app>.b64" companion app that runs 64-bit clones).
// Plain: it is ready once started while the companion app is installed on the device, and it reports
// an app as installed in a space only while it is ready and the app's 64-bit copy is recorded there.
package com.mibelor.maid.core;

import android.content.Context;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.AppStatusChecker;
import com.mibelor.maid.main.ArmAppManager;

public class ArmContext implements AppStatusChecker {
    private static ArmContext instance;
    private final Context context;
    private boolean ready;

    private ArmContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ArmContext getInstance(Context context) {
        if (instance == null) {
            instance = new ArmContext(context);
        }
        return instance;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void start() {
        ready = ApkInfoHelper.isAppInstalled(context, context.getPackageName() + ".b64");
    }

    @Override
    public synchronized boolean isInstalled(String pkg, int uid) {
        return ready && ArmAppManager.isInstalledVersion(pkg, uid);
    }
}
