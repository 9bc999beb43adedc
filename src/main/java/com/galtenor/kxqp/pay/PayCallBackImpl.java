package com.galtenor.kxqp.pay;

/**
 * PayCallBack with a second form for channels that report their own status text (Alipay's
 * resultStatus such as BasePay.PAY_ALI_SUCCESS) as flag. Both do nothing until overridden.
 */
public class PayCallBackImpl implements PayCallBack {

    @Override
    public void onPayFinish(int type, int result, String payId) {
    }

    public void onPayFinish(int type, String flag, Object code, String msg) {
    }
}
