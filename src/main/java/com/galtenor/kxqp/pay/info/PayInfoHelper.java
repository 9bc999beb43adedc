package com.galtenor.kxqp.pay.info;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.PrefsUtil;

/**
 * The last pay result of a multi-engine order, kept in prefs ext_pay_app_info, read when the engine download starts
 * (the paid-order query, VersionManager.queryMultiPayOrder, has no address in the code and billing stays unpaid).
 */
public class PayInfoHelper {
    private static final String FILE = "ext_pay_app_info";
    private static final String KEY_DOWNLOAD_URL = "pay_result_download_url";

    /** Null when no paid order has given a download address. */
    public static PayResultInfo getPayResultInfo(Context context) {
        String url = PrefsUtil.getSpString(context, FILE, KEY_DOWNLOAD_URL, "");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new PayResultInfo(url);
    }
}
