// Stand-in for the downloadable pay platform (the carrier-billing pay-plugin jar that PayManager.pay
// loads; the build names it with the manifest meta-data "PayPlatform"). Nothing is paid: every order
// is answered with code 1 (not paid) unless a test set the next code with setNextResult.
package com.mibelor.maid.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CarrierPay extends PayBase {
    private static Integer nextResult;

    public CarrierPay(Context context, PayBase.CallBack callBack) {
        setAccountId("CarrierPay");
    }

    /** For tests only: the code (0 = paid) of the next order. */
    public static synchronized void setNextResult(int code) {
        nextResult = code;
    }

    @Override
    public void startPay(String orderId, String productName, int cpPrice, int chid, int machineNo) {
        startPayWithExtras(orderId, productName, cpPrice, chid, machineNo, 0, null, null);
    }

    @Override
    public void startPayWithExtras(final String orderId, String productName, int cpPrice, int chid, int machineNo,
                                   int friendType, final PayExtra payEx, final String partnerId) {
        final int code;
        synchronized (CarrierPay.class) {
            code = nextResult != null ? nextResult : 1;
            nextResult = null;
        }
        // the billing screen answers a moment after the order was handed over
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (payEx != null) {
                    payEx.onPayFinish(orderId, partnerId, code, code == 0 ? "paid" : "not paid");
                }
            }
        }, 300);
    }
}
