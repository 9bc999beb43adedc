package com.galtenor.kxqp.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.pay.ffh.FfhPayUtil;
import com.mibelor.maid.ApkInfoHelper;

/**
 * Licence check of a companion engine: an engine may take new clones only when it is installed and
 * its engine membership has not run out.
 */
public class PayCheckUtil {

    public static boolean isEngineValid(Context context, String engine) {
        if (context == null || TextUtils.isEmpty(engine)) {
            return false;
        }
        if (!ApkInfoHelper.isAppInstalled(context, engine)) {
            return false;
        }
        return !FfhPayUtil.isFfhExpired(context, engine);
    }
}
