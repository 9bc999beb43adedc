package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.model.PayUtil;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.ui.PaySelectDialogFragment;

import java.util.HashMap;
import java.util.Map;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Singleton that shows the payment option dialog and routes the chosen option to a pay channel.
 * Results go to the one listener set through setPayListener.
 */
public class PayManager {


    private Handler handler;
    private PayListener payListener;
    private OrderItemBean order;

    private PayManager(){

    }


    private static PayManager instance ;

    /**
     * Created on first call. The second null check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static PayManager getInstance(){
        if(instance == null){
            synchronized (PayManager.class){
                if(instance == null){
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a payResult of -1 is acted on. Type 1000 and 1001 send different event keys (132/9 and
     * 132/13), and the toast is skipped when the string resource is empty.
     */
    private void handlePayResult(Context context, int type, int payResult) {
        Log.d("PayInterfaceUtil" , "payResult = "+payResult);
        if (payResult == -1) {
            if (type == 1000) {
                EventTracker.getInstance().builder().setPriKey1(132).setPriKey2(9).build().send(context);
            } else if (type == 1001) {
                EventTracker.getInstance().builder().setPriKey1(132).setPriKey2(13).build().send(context);
            }
            String str = ResourceUtil.getString(context, "pay_over_exception1");
            if (!TextUtils.isEmpty(str)) {
                ToastUtil2.show(context,str);
            }
        }
    }

    /**
     * With no listener registered, the result is dropped.
     */
    private void notifyListener(Map<String,Object> params){
        if(payListener!=null){
            payListener.onPayResult(params);
        }
    }


    //微信是否已安装
    public static boolean isWechatInstalled(Context context){
        // An app without a launch intent counts as not installed, and any exception from the
        // package manager also gives false.
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            return launchIntent != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for a null order. The price is reformatted to two decimals, e.g. "9.9" becomes
     * "9.90". The price must parse as a float, or Float.parseFloat throws.
     */
    public Map<String,String> buildPayMap(OrderItemBean order){
        if(order == null){
            return null;
        }
        Map<String,String> params = new HashMap<>();
        String orderCurrentPrice = order.getCurrentPrice();
        Log.d("PayInterfaceUtil" , "orderCurrentPrice = "+orderCurrentPrice);
        if (order != null) {
            Log.d("PayInterfaceUtil" , "orderCurrentPrice = "+orderCurrentPrice);
            params.put("needPayMoney", String.format("%.2f", Float.parseFloat(orderCurrentPrice)));
        }
        return params;
    }


    /**
     * Stores the order and handler in fields, so a later call replaces them for everything that
     * reads them afterwards. Shows the option dialog under the tag "pay_select".
     */
    public void startPay(FragmentActivity activity, OrderItemBean orderItem , Handler handler,boolean isMain , String flag){
        this.order = orderItem;
        this.handler = handler;
        Map<String,String> params = buildPayMap(order);
        String needPayMoney = params.get("needPayMoney");
        String favourableMoney = params.get("favourableMoney");
        String originMoney = params.get("originMoney");
        Log.d("PayInterfaceUtil" , "needPayMoney = "+needPayMoney
                +", favourableMoney = "+
                favourableMoney
                +", originMoney = "+
                originMoney);
        PaySelectDialogFragment payDialog = new PaySelectDialogFragment();
        payDialog.setParams(params);
        payDialog.setNotice(flag);
        payDialog.setListener(new PaySelectDialogFragment.PayOptionListener() {
            @Override
            public void onPayOption(final int type) {
                Log.d("PayInterfaceUtil" , "type = "+type);
                // Option 1000 uses pay channel 1 and reports as "aliPay". Option 1001 uses channel
                // 2 and reports as "wxPay". Any other option does nothing.
                switch (type) {
                    case 1000: {
                        BasePay aliPay = PayType.getPayByType(activity,1);
                        if(aliPay!=null){
                            String orderFlag = orderItem.getOrderId();
                            // An empty order id stops here, before onPayStart, so the listener
                            // never sees a start without a result path.
                            if(TextUtils.isEmpty(orderFlag)){
                                return;
                            }
                            if(payListener!=null){
                                payListener.onPayStart();
                            }
                            Map<String,Object> params = new HashMap<>();
                            params.put("flag",orderFlag);
                            params.put("payId","12345");
                            params.put("money",needPayMoney);
                            params.put("originPayMoney",originMoney);
                            String orderContent = orderItem.getContent();
                            Log.d("PayInterfaceUtil", "title orderContent = "+orderContent);
                            params.put("title",orderContent);
                            final int payResult = aliPay.pay(activity,params, new PayCallBackImpl() {

                                @Override
                                public void onPayFinish(int type, int result, String payId) {
                                }

                                @Override
                                public void onPayFinish(int type, String flag, Object code,String msg) {
                                    Log.d("PayInterfaceUtil" , "type = "+type +", result = "+flag);
                                    // Only finish callbacks of type 1 reach the listener. Here
                                    // "result" carries the flag string, not a number.
                                    if(type == 1){
                                            Map<String,Object> result = new HashMap<>();
                                        result.put("type","aliPay");
                                        result.put("result",flag);
                                        notifyListener(result);
                                    }
                                }
                            });
                            // The pay result is handled through the handler, so the event and the
                            // toast run on its thread. It gets the dialog option (1000), not the
                            // channel number. With no handler, the result is not handled here.
                            if(handler!=null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResult(activity, type, payResult);
                                    }
                                });
                            }
                            break;
                        }else{
                            Log.d("PayInterfaceUtil" , "aliPay is null");
                            return;
                        }
                    }
                    case 1001: {
                        // The WeChat check comes before a pay object is fetched, so nothing starts
                        // when the app is absent.
                        if (!isWechatInstalled(activity)) {
                            ToastUtil2.show(activity , ResourceUtil.getString(activity, "not_install_wechat"));
                            return;
                        }
                        BasePay wxPay = PayType.getPayByType(activity,2);
                        if(wxPay!=null){
                            String flagValue = orderItem.getOrderId();
                            Log.d("PayInterfaceUtil" , "basePay flag = "+flagValue);
                            // Only a null id stops here; an empty id still goes on to pay.
                            if(flagValue == null){
                                return;
                            }
                            if(payListener!=null){
                                payListener.onPayStart();
                            }
                            PayUtil.getPriceByOrderType(flagValue);
                            Map<String,Object> params = new HashMap<>();
                            params.put("flag",flagValue);
                            params.put("payId","12345");
                            final int payResult = wxPay.pay(null,params , new PayCallBack() {
                                @Override
                                public void onPayFinish(int type, int result, String payId) {
                                    Log.d("PayInterfaceUtil" , "type = "+type +", result = "+result+", payId = "+payId);
                                    // Only callbacks of type 2 reach the listener, and here the
                                    // result is the int code.
                                    if(type == 2){
                                        Map<String,Object> result1 = new HashMap<>();
                                        result1.put("type","wxPay");
                                        result1.put("result",result);
                                        notifyListener(result1);
                                    }
                                }
                            });
                            if(handler!=null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResult(activity, type, payResult);
                                    }
                                });
                            }
                            break;
                        }else {
                            return;
                        }
                    }
                    default:
                        return;
                }
            }
        });
        payDialog.show(activity.getSupportFragmentManager(), "pay_select");
    }


    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setPayListener(PayListener payListener){
        this.payListener = payListener;
    }

    public interface PayListener{
        public void onPayStart();
        public void onPayResult(Map<String,Object> result);
    }
}
