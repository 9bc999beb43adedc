/*
 * Asks a remote endpoint whether the ad-free multi-open trial is active, stores the returned flag
 * in the "alipay" preferences, and tells the caller when that state changes. A single shared
 * instance holds the application context, so callers may pass any Context. queryFreeTrial builds a
 * GET URL from version, channel and identity values and sends it through HttpRequester. Its
 * callback reads the stored flag, saves the new one, and compares the two. isFreeTrialEnabled
 * reads the stored flag back, and showRemoveAdDialog only opens a dialog fragment.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.RemoveAdDialogFragment;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.pay.VipManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理广告的管理类，只负责查询和保存结果
 */

public class AdManager {
    /**
     * Taken from getApplicationContext, so the long-lived instance does not hold on to the
     * Activity or Service that first asked for it.
     */
    private final Context appContext;
    private static AdManager instance;
    private AdManager(Context context){
        appContext = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used. Later calls return the same instance and
     * ignore their argument.
     */
    public static AdManager getInstance(Context context){
        if (instance == null){
            synchronized (AdManager.class){
                if (instance == null){
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }



    /**
     * 组装参数
     */
    private StringBuilder appendParam(StringBuilder sb, String key, Object value) {
        // Skips the pair when the key is empty or the value's text is empty or "null", so a null
        // value adds nothing. For example, appendParam(sb, "&vc=", 120) appends "&vc=120". Values
        // are appended as they are.
        if (sb != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value)) &&
                !String.valueOf(value).equalsIgnoreCase("null")) {
            sb.append(key + value);
        }
        return sb;
    }

    /**
     * 检查免广告多开试用
     */
    public void queryFreeTrial(final boolean isHandleShow,final RewardAdUtil.RewardCallback rewardCallback) {
        // The first parameter carries the "?", and every later one starts with "&".
        StringBuilder sb = new StringBuilder("https://trial.example/admultitrial.php");
        appendParam(sb, "?sdkver=", VersionUtil.getSdkVersion(appContext));
        appendParam(sb, "&vc=", VersionUtil.getVersionCode(appContext));
        appendParam(sb, "&vn=", VersionUtil.getVersionName(appContext));
        appendParam(sb, "&compver=", VersionUtil.getCompVersion(appContext));
        appendParam(sb, "&mainver=", VersionUtil.getMainVersion(appContext));
        appendParam(sb, "&chid=", VersionUtil.getMainChannel(appContext));
        appendParam(sb, "&subchid=", VersionUtil.getSubChannel(appContext));
        appendParam(sb, "&uid=", VersionInfo.getInstance(appContext).getUid());
        appendParam(sb, "&aid=", PayUtil.getFallbackId(appContext));
        appendParam(sb, "&im=", PayUtil.getImeiIfPermitted(appContext));
        appendParam(sb, "&rid=", UserInfoPrefs.getInstance().getUserId(appContext));
        appendParam(sb, "&issl=", "0");
        appendParam(sb, "&level=", GlobalConfig.getGroupForDisplayStyle(appContext));
        appendParam(sb, "&pkgName=", appContext.getPackageName());
        // The server is told that the caller will handle display only when isHandleShow is true.
        if (isHandleShow) {
            appendParam(sb, "&is_show=", 1);
        }
        String url = sb.toString();

        Log.d("NoAddFreeTrialUtil", "url：" + url);
        HttpRequester.getInstance().get(url, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("NoAddFreeTrialUtil", "onSuccess: response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // freeMulti holds a JSON string that is parsed a second time below. If it is
                    // missing, optString gives an empty string, that parse throws, and the catch
                    // below leaves the stored flag untouched.
                    String freeMultiString = object.optString("freeMulti");

                    object = new JSONObject(freeMultiString);
                    // A missing status becomes -1 and a missing flag becomes 0. Only a positive
                    // status leads to any update.
                    int status = object.optInt("status", -1);
                    int flag = object.optInt("flag");
                    if (status > 0) {
                        //更新数据
                        boolean freeB = AdManager.this.isFreeTrialEnabled();
                        AdManager.this.saveTrialFlag(flag);
                        boolean freeA = isTrialFlagValid(flag);
                        if (isHandleShow) {
                            PrefsUtil.putSpLong(appContext, "alipay", "no_ad_free_last_check_time", System.currentTimeMillis());
                            if (!freeA){//非免广告试用
                                // The expiry toast is shown only to users who are not paid, VIP or
                                // premium.
                                boolean normalUser = PayUtil.isPaid(appContext) || VipManager.isVipWithCheck(appContext, true) || VipManager.isPremium(appContext);
                                if (!normalUser) {
                                    ToastUtil.showToast(appContext, ResourceUtil.getString(appContext, "no_ad_free_trial_time_out_toast"));
                                }
                            }
                        } else if (freeA) {
                           // When isHandleShow is false, the trial toast appears whenever the
                           // server flag is enabled, even if it was already enabled before.
                           ToastUtil.showToast(appContext,ResourceUtil.getString(appContext,"no_ad_free_trial_toast"));
                        }
                        Log.d("NoAddFreeTrialUtil", "queryMultiFreeForServer:freeB=" + freeB + " freeA = " + freeA);
                        // The callback fires only on a change. For example, stored 0 and server 3
                        // give freeB false and freeA true, so onPayResult(true) is called. Stored
                        // 1 and server 3 call nothing.
                        if (freeA != freeB) {
                            if (rewardCallback != null) {
                                rewardCallback.onPayResult(freeA);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String info) {
                // Network failure is only logged, and the stored flag keeps its previous value.
                Log.d("NoAddFreeTrialUtil", "onSuccess: info = " + info);
            }
        });

    }


    /**
     * 再来一个广告试用
     */
    public boolean isFreeTrialEnabled(){
        // Reads 0 when nothing has been saved yet, which counts as disabled.
        int flag = PrefsUtil.getSpInt(appContext, "alipay", "no_ad_free_trial_flag", 0);
        // Only flags 1 and 3 mean the trial is on. 0, 2 and every other value mean off.
        return  flag == 1 || flag == 3;
    }

    /**
     * Applies the same 1-or-3 rule to a given value without reading preferences.
     */
    public  boolean isTrialFlagValid(int flag) {
        return flag == 1 || flag == 3;
    }

    /**
     * 保存试用状态
     */
    public void saveTrialFlag(int flag) {
        // Overwrites any previous flag, including with values that count as disabled.
        PrefsUtil.putSpInt(appContext, "alipay", "no_ad_free_trial_flag", flag);
    }

    /**
     * Offers the remove-ad sheet (open VIP or invite friends) when a rewarded video could not
     * play. It needs a FragmentActivity that is not finishing.
     */
    public void showRemoveAdDialog(Activity activity, boolean showIllustrations) {
        // Any other activity, or one that is finishing, makes this a silent no-op.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        RemoveAdDialogFragment dialog = RemoveAdDialogFragment.newInstance();
        if (!showIllustrations) {
            dialog.hideIllustrations();
        }
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "remove_ad");
    }

}
