// Stand-in for the WeChat Pay plugin (jar "wx", class com.galtenor.kxqp.pay.wx.WxPay, loaded by
// PayType). It is only available when WeChat (com.tencent.mm) is installed, and then reports every
// payment as cancelled.
package com.galtenor.kxqp.pay.wx;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayType;

import java.util.Map;

public class WxPay extends BasePay {
    private static WxPay instance;

    private WxPay() {
        super(PayType.WX);
    }

    /** null when WeChat is not installed. */
    public static synchronized WxPay getInstance(Context context) {
        if (context == null || context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm") == null) {
            return null;
        }
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    @Override
    public int pay(Activity activity, Map<String, Object> orderData, final PayCallBack callback) {
        if (orderData == null || orderData.get("flag") == null) {
            return -1;
        }
        final String payId = String.valueOf(orderData.get("payId"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayFinish(PayType.WX, PAY_CANCEL, payId);
                }
            }
        }).start();
        return 0;
    }

    @Override
    public void destroy() {
    }
}
