package com.galtenor.kxqp.pay.info;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.PrefsUtil;

/**
 * The last pay result of a multi-engine order, kept in prefs ext_pay_app_info (written when the order
 * query answers, read when the engine download starts).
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

    public static void savePayResultInfo(Context context, PayResultInfo info) {
        if (info == null || TextUtils.isEmpty(info.getDownloadUrl())) {
            PrefsUtil.removeSp(context, FILE, KEY_DOWNLOAD_URL);
        } else {
            PrefsUtil.putSpString(context, FILE, KEY_DOWNLOAD_URL, info.getDownloadUrl());
        }
    }
}
