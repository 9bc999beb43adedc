package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PlatformSdk;

/**
 * Results a companion engine reports with "<engine>.action.ext.done", in the keys of the requests
 * the app sends it: "type" (1 installed, 3 uninstalled, 7 stopped), "pkg", "uid", and optionally
 * its running list "list" ("pkg_uid;...") with the matching memory values "mem".
 */
public class ExtDoneReceiver extends BroadcastReceiver {
    private static final String SUFFIX = ".action.ext.done";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null || !action.endsWith(SUFFIX)) {
            return;
        }
        String engine = action.substring(0, action.length() - SUFFIX.length());
        int type = intent.getIntExtra("type", 0);
        String pkg = intent.getStringExtra("pkg");
        int uid = intent.getIntExtra("uid", 0);
        Log.d("ExtDoneReceiver", "onReceive: " + engine + ", type = " + type + ", pkg = " + pkg + ", uid = " + uid);
        PlatformSdk sdk = PlatformSdk.getInstance();
        if (!TextUtils.isEmpty(pkg)) {
            if (type == 1) {
                ApkInfoHelper.getInstance().addAppToCfgAndHandleMultiSp(pkg, engine, uid, context, true);
            } else if (type == 3) {
                sdk.handleMultiResult(context, 3, pkg, uid, true, engine);
            } else if (type == 7) {
                sdk.removeRunningRecord(pkg, uid);
            }
        }
        String list = intent.getStringExtra("list");
        if (list != null) {
            String mem = intent.getStringExtra("mem");
            sdk.setRunningList(list, mem != null ? mem : "");
        }
    }
}
