// Stand-in for the Alipay pay plugin (jar "alipay", class com.galtenor.kxqp.pay.ali.AliPay, loaded
// by PayType). It hands the order to the Alipay SDK (its stand-in answers "cancelled" unless a test
// set a result) and reports Alipay's resultStatus to the caller.
package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;

import java.util.Map;

public class AliPay extends BasePay {
    private static AliPay instance;

    private AliPay() {
        super(PayType.ALI);
    }

    public static synchronized AliPay getInstance(Context context) {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    /** Starts the payment in the background; returns 0 when started, -1 without an order. */
    @Override
    public int pay(final Activity activity, final Map<String, Object> orderData, final PayCallBack callback) {
        if (orderData == null || orderData.get("flag") == null) {
            return -1;
        }
        final String payId = String.valueOf(orderData.get("payId"));
        final String orderInfo = "out_trade_no=" + orderData.get("flag") + "&total_amount=" + orderData.get("money")
                + "&subject=" + orderData.get("title");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String status = result.get("resultStatus");
                int code = PAY_ALI_SUCCESS.equals(status) ? PAY_OK
                        : PAY_ALI_CANCEL.equals(status) ? PAY_CANCEL : PAY_ERROR;
                if (callback instanceof PayCallBackImpl) {
                    ((PayCallBackImpl) callback).onPayFinish(PayType.ALI, status, code, result.get("memo"));
                }
                if (callback != null) {
                    callback.onPayFinish(PayType.ALI, code, payId);
                }
            }
        }).start();
        return 0;
    }

    @Override
    public void destroy() {
    }
}
