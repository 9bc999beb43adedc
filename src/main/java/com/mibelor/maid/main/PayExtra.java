package com.mibelor.maid.main;

/**
 * The result callback handed to a pay platform with an order (PayBase.startPayWithExtras, map key
 * "payplatcallback"). The platform reports through onPayFinish; the result goes on to the
 * PayCallback it was built with.
 */
public class PayExtra {
    private final PayCallback callback;

    public PayExtra(PayCallback callback) {
        this.callback = callback;
    }

    public void onPayFinish(String orderNo, String callerParam, int code, String msg) {
        if (callback != null) {
            callback.onPayFinish(orderNo, callerParam, code, msg);
        }
    }
}
