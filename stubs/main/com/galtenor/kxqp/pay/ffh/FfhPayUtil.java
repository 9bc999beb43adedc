// Stand-in for the billing of the "ffh" companion engines (a membership per engine package, bought
// through the engine's own pay flow). Unpaid by default: an engine counts as expired until its
// membership end time (ms, prefs "ffh_pay", key "<engine>_end") lies in the future, and startPay never
// pays; only a test may store an end time.
package com.galtenor.kxqp.pay.ffh;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.PrefsUtil;

public class FfhPayUtil {

    // An app that belongs to no engine (empty package) never expires.
    public static boolean isFfhExpired(Context context, String engine) {
        if (context == null || TextUtils.isEmpty(engine)) {
            return false;
        }
        long end = PrefsUtil.getSpLong(context, "ffh_pay", engine + "_end", 0L);
        return end <= System.currentTimeMillis();
    }

    // The engine's pay flow is not present; nothing is bought.
    public static void startPay(Context context, String orderInfo, String engine, int type) {
        Log.d("FfhPayUtil", "startPay: " + engine + ", type = " + type + ": not paid");
    }
}
