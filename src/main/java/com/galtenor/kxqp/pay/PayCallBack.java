package com.galtenor.kxqp.pay;

/**
 * Result of a pay channel (BasePay). type is the channel (PayType.ALI, PayType.WX), result one of
 * BasePay.PAY_OK, PAY_CANCEL, PAY_ERROR, PAY_FINISH, payId the id the order was paid with.
 */
public interface PayCallBack {
    void onPayFinish(int type, int result, String payId);
}
