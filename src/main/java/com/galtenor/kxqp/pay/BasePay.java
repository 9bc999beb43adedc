/*
 * Defines the abstract base for the payment implementations, holding the payment type given to the
 * constructor and a callback field. The map-based pay method is the single entry point: the
 * deprecated five-argument overload packs its arguments into a map and forwards there, so a
 * subclass that overrides only the map version still receives legacy calls. Unless overridden,
 * both pay variants return -1, and the map variant also logs its arguments. Subclasses must
 * implement destroy.
 */
package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

abstract public class BasePay {
    private static final String TAG = "BasePay";
    /**
     * Set once by the constructor and package-visible, so subclasses in this package can read it.
     */
    int type = 0;

    public final static int PAY_OK = 0;
    public final static int PAY_CANCEL = 1;

    //订单支付失败
    public final static int PAY_ERROR = 2;
    public final static int PAY_FINISH = 3;

    //error code for ali pay
    public static final String PAY_ALI_SUCCESS = "9000";
    public static final String PAY_ALI_HANDING = "8000";
    public static final String PAY_ALI_FAILED = "4000";
    public static final String PAY_ALI_REPEAT = "5000";
    public static final String PAY_ALI_CANCEL = "6001";
    public static final String PAY_ALI_NET_ERROR = "6002";
    public static final String PAY_ALI_UNKNOW = "6004";

    /**
     * Not assigned in this class; the map-based pay parameter of the same name shadows it inside
     * that method.
     */
    PayCallBack callback;

    public BasePay(int type) {
        this.type = type;
    }

    @Deprecated
    public int pay(float price, int flag, String payLevel, PayCallBack callBack) {
        return -1;
    }

    @Deprecated
    public int pay(float price, int flag, String payLevel, String money, PayCallBack callBack) {
        Map<String, Object> map = new HashMap<>();
        // The int flag becomes a string through concatenation, so 3 is stored as "3".
        map.put("flag", "" + flag);
        map.put("payId", payLevel);
        map.put("money", money);
        // The activity is passed as null, so an override that handles legacy calls must accept a
        // null activity.
        return pay(null, map, callBack);
    }

    public int pay(Activity activity, Map<String, Object> orderData, PayCallBack callback) {
        Log.d(TAG, "pay " + activity + ", map = " + orderData);
        return -1;
    }

    abstract public void destroy();
}
