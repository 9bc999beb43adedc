package com.mibelor.maid.main;

import android.os.Message;

import java.util.Map;

/**
 * Base for payment channels. Subclasses implement startPay.
 */
public abstract class PayBase {
    /**
     * Mutable static defaults shared by every instance.
     */
    public static String defaultRoleType = "Gamer";
    public static String defaultZoneId = "1024";
    public static String defaultAccountType = "Account";

    public interface CallBack {
        /**
         * 内消息常量
         */
        int CB_MSG_SHOW_PROGRESS_WAITING = 0;//显示进度框消息
        int CB_MSG_DIS_PROGRESS_WAITING  = 1;//关闭进度框消息
        int CB_MSG_SHOW_TIPS = 2;//显示通知参数为toast显示的字符串

        void payResultDispatch(Map<String, String> map);//渠道商支付结果转发接口,必须实现

        void payResult(final boolean success);

        void sendMessage(Message msg);//发送消息内部使用
    }

    /**
     * The platform's name; a platform sets it to its class name without the package, which
     * PayManager checks before it uses the platform.
     */
    private String accountId = null;

    public String getAccountId() {
        return accountId;
    }

    protected void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public abstract void startPay(String orderId, String productName, int cpPrice, int chid, int machineNo);

    public void startPayWithExtras(String orderId, String productName, int cpPrice,
                                       int chid, int machineNo, int friendType, PayExtra payEx,
                                       String partnerId) {
        // The default ignores friendType, payEx and partnerId. A subclass that needs them must
        // override this method.
        startPay(orderId, productName, cpPrice, chid, machineNo);
    }
}
