/*
 * Singleton that checks whether the app's free trial is open and records the result. tryFreePay
 * stores the context and callback, then either answers 2 at once from a stored free_time in the
 * "alipay" preferences or runs queryFreeTime. queryFreeTime asks ShareUtil on an IO thread and
 * posts the result to a main-looper Handler. The handler writes preferences for status 1 and 2,
 * shows the trial dialog, hides the trial offer unless the status is 3, and passes the status to
 * the callback. replaceChannelCode and getChannelType map the display style to a channel digit.
 */
package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.ThreadPoolUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.galtenor.kxqp.util.DeviceIdUtils;

import java.util.List;

public class TryFreePayUtil {

    private static TryFreePayUtil instance;

    private Context appContext;
    private FreePayCallback listener;

    public interface FreePayCallback {
        /**
         *
         * @param status :1:免费开通, 2:已经在可以期内开通, 3:免费开通失败
         */
        void onResult(int status);
    }

    public static TryFreePayUtil getInstance() {
        if (instance == null) {
            instance = new TryFreePayUtil();
        }
        return instance;
    }

    /**
     * Replaces every '3' in host, not just one: with style 40 the code is 5 and "a3b3" becomes
     * "a5b5"; with code 3 the host is returned as is.
     */
    public static String replaceChannelCode(Context context, String host) {
        if (host == null) {
            return host;
        }
        int code = getChannelType(context);
        if (code == 3) {
            return host;
        } else {
            return host.replace("3", "" + code);
        }
    }

    /**
     * Styles 39, 40 and 41 map to 1, 5 and 7; any other style maps to 3.
     */
    public static int getChannelType(Context context) {
        int style = GlobalConfig.getDisplayStyle(context);
        if (style == 39) {
            return 1;
        } else if (style == 40) {
            return 5;
        } else if (style == 41) {
            return 7;
        } else {
            return 3;
        }
    }

    private TryFreePayUtil() {

    }

    /**
     * The message is obtained on the caller's thread and filled in on the IO thread; every path,
     * including a failed query or a rejected task, sends it, with arg1 set to 3 on failure.
     */
    private void queryFreeTime() {
        final Message message = handler.obtainMessage();
        message.what = 1;
        try {
            ThreadPoolUtil.executeIo(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Integer> list = ShareUtil.getInstance().queryFreeTrialDefault(appContext);

                        // A first element above 0 marks success; the second element goes to arg2
                        // as the free time and the third to arg1 as the status.
                        if (list.get(0) > 0) {
                            Integer freeTime = list.get(1);
                            Integer status = list.get(2);
                            message.arg1 = status;
                            message.arg2 = freeTime;
                        } else {
                            message.arg1 = 3;
                        }
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg1 = 3;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * Bound to the main looper, so preference writes, the dialog and the callback all run on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("TryFreePayUtil", "handleMessage: " + msg.what + ", " + msg.arg1 + ", " + msg.arg2);
            if (msg.what == 1) {
                int freeFlag = msg.arg1;
                // MODE_MULTI_PROCESS is only available from API 11, so older versions use
                // MODE_PRIVATE.
                SharedPreferences.Editor editor = appContext.getSharedPreferences("alipay", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
                if (freeFlag == 1) {
                    int limitDays = msg.arg2;
                    editor.putInt("free_pay_flag", freeFlag).commit();
                    editor.putInt("free_time", limitDays).commit();
                    editor.remove("free_time_change").commit();
                    editor.putBoolean("huawei_free", true).commit();
                    UserInfoPrefs.getInstance().setSwitchAccount(appContext, true);

                    PrefsUtil.putSpBoolean(appContext, "open_freePay", "hasOpenFreePay", true);
                    PrefsUtil.putSpBoolean(appContext, "firstStart", "isFirstStart", false);
                }
                else if (freeFlag == 2) {
                    PrefsUtil.putSpBoolean(appContext, "open_freePay", "hasOpenFreePay", true);
                    PrefsUtil.putSpBoolean(appContext, "firstStart", "isFirstStart", false);
                }
                ApkInfoHelper.popTrialDialog(appContext);
                // Statuses 1 and 2 hide the free trial offer; status 3 leaves it shown.
                if (freeFlag != 3) {
                    ShareUtil.getInstance().saveHideFreeTrial(appContext, true);
                }
                if (listener != null) {
                    listener.onResult(freeFlag);
                }
            }
        }
    };

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * When the device id is empty, nothing is queried and the callback is never called.
     */
    public void tryFreePay(Context context, FreePayCallback listener) {
        appContext = context;
        this.listener = listener;
        String imsi = DeviceIdUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(imsi)) {
            SharedPreferences sp = context.getSharedPreferences("alipay", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            int freeTime = sp.getInt("free_time", 0);
            int payFlowState = PayUtil.getFreeDays(context);
            if (payFlowState == 2) {
                // freeTime was read before this removal, so this call still decides on the stored
                // value; the removal only affects later calls.
                sp.edit().remove("free_time").remove("free_time_change").commit();
            }
            Log.d("TryFreePayUtil", "tryFreePayUtil: free_time = " + freeTime);
            // A stored positive free time answers 2 without querying, and the dialog is shown here
            // because the handler does not run.
            if (freeTime > 0) {
                //已经在限免期内开通了
                if (listener != null) {
                    listener.onResult(2);
                }
                ApkInfoHelper.popTrialDialog(context);
            } else {
                queryFreeTime();
            }
        }
    }

    public void setListener(FreePayCallback listener) {
        this.listener = listener;
    }

    public void updateStatus(int status) {
        // Status 1 and 2 both mean the free trial is open, including the stored-time answer that
        // skips the query.
        if (appContext != null && (status == 1 || status == 2)) {
            PrefsUtil.putSpBoolean(appContext, "open_freePay", "hasOpenFreePay", true);
        }
    }
}
