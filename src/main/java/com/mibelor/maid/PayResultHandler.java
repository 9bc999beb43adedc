package com.mibelor.maid;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.ToastUtil;

/**
 * Shows the tip a pay platform sends (PayBase.CallBack.CB_MSG_SHOW_TIPS) as a toast.
 */
public class PayResultHandler {

    public static void handleResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Context context = ApkInfoHelper.getInstance().getContext();
        ToastUtil.show(context, result);
    }
}
