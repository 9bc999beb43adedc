/*
 * Refreshes account, VIP and free-trial state. syncAccountInfo queues checkFreePay and a
 * VersionManager refresh on the io pool, then starts checkLoginAndVip on the calling thread, so
 * there is no ordering between the two parts. checkLoginAndVip encrypts the session, posts it to
 * one of two endpoints, and either stores the returned VIP level or clears local user data.
 * checkFreePay writes the server's free-trial values into shared preferences.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.model.PayUtil;

import java.util.List;

import org.json.JSONObject;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * 同步信息
 */

public class SyncInfoUtil {
    /**
     * 同步账号信息
     *
     * @param context
     */
    public void syncAccountInfo(Context context) {
        // This runs at background priority on the io pool. The order inside is fixed: the
        // free-trial check first, then VersionManager init before its compatibility check and
        // order query.
        ThreadPoolUtil.executeIo(new Runnable() {
            @Override
            public void run() {
                checkFreePay(context);
                VersionManager vm = VersionManager.getInstance();
                vm.init(context);
                vm.checkCompatible(6000, 6000);//检查
                vm.queryMultiPayOrder(true);
            }
        });
        // Called directly, so it runs on the caller's thread while the queued task may not have
        // started yet.
        checkLoginAndVip(context);
    }

    /**
     * 检查VIP登录信号
     *
     * @param context
     */
    private void checkLoginAndVip(final Context context) {
        final boolean isLogin = UserInfoPrefs.getInstance().isLoggedIn(context);

        // USERINFO is the same preferences file that UserInfoPrefs reads and writes for the
        // account.
        final SharedPreferences sp = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        String requestParams = RequestParamsBuilder.getInstance().buildSessionJson(sp, context);
        // An empty session body ends the sync with a toast and sends no request.
        if (TextUtils.isEmpty(requestParams)) {
            ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
            return;
        }
        Log.d("SyncInfoUtil", "requestParams = " + requestParams);
        String params = AesCrypto.encryptWithDefaultKey(requestParams);
        // This is evaluated before the login check below, so the call runs even when no request is
        // sent.
        boolean isUserM = ApkInfoHelper.setFfjFalse(context);

        Boolean hasPay = PrefsUtil.getSpBoolean(context, "pay_pre_use_file", "user_pay_success", false);

        final boolean finalNeedUseUidPost = isUserM && !isLogin && hasPay;
        Log.d("SyncInfoUtil", "checkLoginAndVIP: result = " + finalNeedUseUidPost + ", isUserM = " + isUserM +
                ", login = " + isLogin + ", hasPay = " + hasPay);
        String url = "https://folder.sync.example/difflogin.php";
        // Choosing the request: isUserM, not logged in and a recorded payment select the uid
        // endpoint; otherwise a logged-in user gets the default endpoint and a logged-out user
        // sends nothing. For example, isUserM=true, login=false, hasPay=false returns without a
        // request.
        if (finalNeedUseUidPost) {
            url = "https://folder.sync.example/difflogin_uid.php";
        } else if (!isLogin) {
            return;
        }
        HttpRequester.getInstance().post(url, params, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("SyncInfoUtil", "success " + s);
                if (TextUtils.isEmpty(s)) {
                    Log.d("SyncInfoUtil", "server return empty");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 for a missing or non-numeric field, so a reply without vip
                    // stores level 0.
                    int flag = jsonObject.optInt("flag");
                    int v_p_v = jsonObject.optInt("vip");
                    Log.d("SyncInfoUtil", "flag = " + flag + "v_p = " + v_p_v);
                    // The uid request stores the VIP level whatever the flag is. The login request
                    // stores it only for flag 1, clears local user info for flag 2, and ignores
                    // any other flag.
                    if (finalNeedUseUidPost) {
                        UserInfoPrefs.getInstance().putEncryptedInt(sp, "USER_V001", v_p_v);
                    } else {
                        if (flag == 1) {
                            UserInfoPrefs.getInstance().putEncryptedInt(sp, "USER_V001", v_p_v);
                            Log.d("SyncInfoUtil", "无其他设备登录该账号");
                        } else if (flag == 2) {
                            Log.d("SyncInfoUtil", "clearLocalUserInfo5: ");
                            RequestParamsBuilder.getInstance().clearLocalUserInfo(sp, context);
                        }
                        Log.d("SyncInfoUtil", "onSuccess: vip = " + UserInfoPrefs.getInstance().getVipLevel(context));
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON ends up here and changes no stored state.
                    e.printStackTrace();
                    Log.d("SyncInfoUtil", "json exception");
                }
            }

            @Override
            public void onError(String error) {
                // Network failures are only logged, and stored state stays as it was.
                Log.d("SyncInfoUtil", "failed = " + error);
            }
        });
    }


    /**
     * 检查是否是免费用户
     */
    public void checkFreePay(Context context) {
        // Nothing is written unless PayUtil's quick check reports a free grant.
        boolean hasReceivedFree = PayUtil.checkFreePayQuick(context);
        Log.d("SyncInfoUtil", "checkFreePay: " + hasReceivedFree);
        if (!hasReceivedFree) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both stored values default to 0 when absent. origin_time decides below whether the new
        // time goes to free_time or to free_time_change.
        int origin_time = sharedPreferences.getInt("free_time", 0);
        int time_change = sharedPreferences.getInt("free_time_change", 0);
        Log.d("SyncInfoUtil", "checkFreePay: freeTime = " + origin_time + ", free_time_change = " + time_change);
        try {
            // The reply list is read by position: index 0 is sms, 1 is time, 2 is flag.
            List<Integer> freeTry = ShareUtil.getInstance().queryFreeTrialDefault(context);
            if (freeTry != null && freeTry.size() > 0) {
                int sms = freeTry.get(0);
                int time = freeTry.get(1);
                int flag = freeTry.get(2);
                Log.d("SyncInfoUtil", "checkFreePay: " + sms + ", " + time + ", " + flag);
                // Only a non-zero sms with a positive time counts as a valid reply; otherwise
                // nothing is written and check_free_time is left unchanged.
                if (sms != 0 && time > 0) {
                    editor.putInt("free_pay_flag", flag).commit();
                    // Flag 2 marks first start as done, sets free_time_change to
                    // Integer.MAX_VALUE, empties lock_app_package, and returns before the final
                    // checkFreePay call.
                    if (flag == 2) {
                        PrefsUtil.putSpBoolean(context, "firstStart", "isFirstStart", false);
                        editor.putInt("free_time_change", Integer.MAX_VALUE).commit();
                        final SharedPreferences sp = context.getSharedPreferences("lock_app",
                                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        sp.edit().putString("lock_app_package", "").commit();//删除锁应用
                        return;
                    }
                    if (flag == 1) {
                        // For flag 1 this reset can be overwritten below when a free_time is
                        // already stored.
                        editor.putInt("free_time_change", 0).commit();
                    }

                    Log.d("SyncInfoUtil", "free_time = " + origin_time + "free_time_change = " + time + ", flag = " + flag + ", time = " + time);
                    // Example: stored free_time 0 and reply time 3600 set free_time to 3600;
                    // stored free_time 100 and time 3600 set free_time_change to 3600 and leave
                    // free_time as it was.
                    if (origin_time > 0) {
                        Log.d("SyncInfoUtil", "free_time_change:" + time);
                        editor.putInt("free_time_change", time);
                    } else {//更新时间
                        editor.putInt("free_time", time);
                    }
                    editor.commit();
                    // The current time in seconds since the epoch, cast to int.
                    editor.putInt("check_free_time", (int) (System.currentTimeMillis() / 1000)).commit();//只成功获取才更新检查时间

                }
            }
            // PayUtil.checkFreePay runs inside the log argument, so removing the log removes the
            // call. It runs on every path except flag 2 and a thrown exception, including an empty
            // or null reply.
            Log.d("SyncInfoUtil", "run: freePay = " + PayUtil.checkFreePay(context, true));
        } catch (Exception e) {
            // Any exception in the query or the writes sets free_time_change to Integer.MAX_VALUE;
            // this includes a reply list with fewer than three entries.
            editor.putInt("free_time_change", Integer.MAX_VALUE).commit();
            e.printStackTrace();
        }

    }
}
