/*
 * Decides whether reward videos may be offered, requests and plays one through the ad factory, and
 * reports each step as a numbered stat event. When no ad is played it falls back to a free-trial
 * check or a remove-ad dialog. rewardOrPay is the entry point: it calls checkToReward, whose ad
 * callbacks become RewardCallback events, and its own wrapper maps onFail and onDone onto per-type
 * actions. The singleton keeps the application context, the isMember flag read once at
 * construction, and jarVersionOk. checkJarVersion sets jarVersionOk before each ad request, and
 * the close and complete callbacks read it to decide which of them signals completion.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.TryFreePayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.account.BanChecker;
import com.galtenor.kxqp.ads.AdRewardCallBack;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.RewardAd;
import com.galtenor.kxqp.pay.VipManager;

/**
 * 激励视频
 */
public class RewardAdUtil {
    private static RewardAdUtil instance;
    private final boolean isMember;//是否会员
    /**
     * Holds the application context rather than the passed one, so the singleton does not keep an
     * Activity reachable.
     */
    private final Context appContext;
    /**
     *jar包sdk版本是否是15或以上
     */
    private boolean jarVersionOk;

    private RewardAdUtil(Context context) {
        this.appContext = context.getApplicationContext();
        // isMember is fixed here from GlobalConfig.isStyle149 and is never re-read, so later
        // changes to that setting do not reach this instance.
        isMember = GlobalConfig.isStyle149(appContext);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the first caller's
     * context is used.
     */
    public static synchronized RewardAdUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RewardAdUtil(context);
        }
        return instance;
    }

    /**
     * Passes showDialog as true, so the free-trial toasts are shown.
     */
    private void showReward(final Activity activity, RewardCallback callback) {
        showRewardDialog(activity, true, callback);
    }

    private void showRewardDialog(final Activity activity, final boolean showDialog, final RewardCallback callback) {
        // The free-trial check answers asynchronously, and every outcome arrives in onResult as a
        // status code.
        TryFreePayUtil.getInstance().tryFreePay(activity, new TryFreePayUtil.FreePayCallback() {
            @Override
            public void onResult(int status) {
                TryFreePayUtil.getInstance().updateStatus(status);
                Log.d("RewardAdUtil", "status = " + status);
                // Status 3 shows only the network error, and the callback receives neither onStart
                // nor onResult.
                if (status == 3) {
                    ToastUtil.show(activity, ResourceUtil.getString(activity, "network_error"));
                } else {
                    // Any other status decides the outcome from PayUtil.checkFreePay rather than
                    // from the status value itself.
                    boolean freePay = PayUtil.checkFreePay(activity, true);
                    Log.d("RewardAdUtil", "freePay = " + freePay);
                    if (freePay) {
                        //弹出试玩提示
                        ApkInfoHelper.popTrialDialog(activity);
                        if (showDialog) {
                            ToastUtil.show(activity, ResourceUtil.getString(activity, "free_trial_reward_toast"));
                        }
                    } else if (showDialog) {
                        ToastUtil.show(activity, ResourceUtil.getString(activity, "free_trial_toast_2"));
                    }
                    // onStart is always sent immediately before onResult, which carries the
                    // free-pay result.
                    if (callback != null) {
                        callback.onStart();
                        callback.onResult(freePay);
                    }
                }
            }
        });
    }

    /**
     * 是否启用激励广告
     */
    public boolean isAdEnabled() {
        // All four conditions must hold; unlike canShowReward, this check requires isMember and
        // ignores isPremium.
        return isMember
                && !new BanChecker(appContext).isBanned(null)
                && !PayUtil.isPaid(appContext)
                && !VipManager.isVipWithCheck(appContext, true);
    }

    /**
     * 打点统计
     */
    public void reportStat(int source, int type) {
        // Stats are dropped whenever canShowReward is false, for example for a paid or banned
        // user.
        if (!canShowReward()) {
            return;
        }
        // For non-members, source 1 with type 8 is still sent, but source 4 with type 8 is
        // dropped.
        if (!isMember) {
            //非会员只上报1 2
            if (!(source == 1 || source == 2)) {
                return;
            }
        }
        // Every event shares id 86000, so the built name plus the numeric source and type are what
        // tell events apart.
        EventTracker.getInstance()
                .newBuilder()
                .setName(buildStatName(source, type))
                .setEventId(86000)
                .setSource(source)
                .setType(type)
                .build()
                .report(appContext);
    }

    /**
     * type doubles as the stat source passed to reportStat, so it uses buildStatName's source
     * codes 1 to 6.
     */
    public void rewardOrPay(final Activity activity, final int type, final RewardCallback callback) {
        final boolean fasterClose = new BanChecker(activity).isBanned(null);
        // The ad path is taken only when the user is not banned and either isMember is true or the
        // user is not premium.
        if (!fasterClose && (isMember || !VipManager.isPremium(activity))) {
            checkToReward(activity, type, new RewardCallback() {

                @Override
                public void onFail() {
                    // Types 1 and 2 fall back to the free-trial flow, type 3 only sends onStart,
                    // and types 4 to 6 open the remove-ad dialog; any other type does nothing.
                    switch (type) {
                        case 1:
                        case 2:
                            showReward(activity, callback);
                            break;
                        case 3:
                            if (callback!=null){
                                callback.onStart();
                            }
                            break;
                        case 6:
                        case 4:
                        case 5:
                            AdManager.getInstance(activity).showRemoveAdDialog(activity, false);
                            break;
                    }
                }

                @Override
                public void onClose() {
                    if (callback != null) {
                        callback.onClose();
                    }
                }

                @Override
                public void onError2() {
                    if (callback != null) {
                        callback.onError2();
                    }
                }

                @Override
                public void onDone(){
                    // Reports completion as stat 9, then runs the same per-type handling as a
                    // failure, so a finished video for type 1 leads into the free-trial flow.
                    reportStat(type, 9);
                    onFail();
                }
            });
        } else {
            // Banned users, and non-members who are premium, skip the ad and go straight to the
            // free-trial flow.
            showReward(activity, callback);
        }
    }

    /**
     * 检查jar包版本信息
     */
    public void checkJarVersion(AdsFactory adsFactory) {
        // A null factory leaves jarVersionOk unchanged.
        if (adsFactory != null) {
            String jarVersion = adsFactory.getJarVersion();
            Log.d("RewardAdUtil", "checkJarVersion: jarVersion = "+jarVersion);
            try {
                // A version of "15" or "20" sets true and "14" sets false; a non-numeric string
                // throws, and the previous value stays.
                jarVersionOk = Integer.parseInt(jarVersion) >= 15;
            } catch (NumberFormatException e) {
                //ignore
            }
        }
    }

    /**
     * 构建打点统计名称
     */
    public String buildStatName(int source, int type) {
        // Concatenates a source label and a step label; an unknown code adds an empty part, so
        // source 9 with type 2 yields only the step label.
        String typeName = "";
        String subName = "";
        switch (source) {
            case 1:
                typeName += "支付界面";
                break;
            case 2:
                typeName += "添加界面";
                break;
            case 3:
                typeName += "红包签到";
                break;
            case 4:
                typeName += "banner关闭广告";
                break;
            case 5:
                typeName += "信息流关闭广告";
                break;
            case 6:
                typeName += "设置关闭广告";
                break;
        }
        switch (type) {
            case 1:
                subName += "试用按钮展示数";
                break;
            case 2:
                subName += "试用按钮点击次数";
                break;
            case 3:
                subName += "试用弹框展示数";
                break;
            case 4:
                subName += "试用弹框领取按钮点击数";
                break;
            case 5:
                subName += "试用弹框取消数";
                break;
            case 6:
                subName += "广告请求数";
                break;
            case 7:
                subName += "广告请求成功数";
                break;
            case 8:
                subName += "广告播放数";
                break;
            case 9:
                subName += "广告播放完成数";
                break;
            case 10:
                subName += "签到按钮点击数";
                break;
            case 11:
                subName += "关闭广告按钮点击数";
                break;
            case 12:
                subName += "ActionBar展示数";
                break;
            case 13:
                subName += "ActionBar '开通11元会员'按钮的点击数";
                break;
            case 14:
                subName += "ActionBar '开通8.8去广告'按钮的点击数";
                break;
            case 15:
                subName += "ActionBar '观看视频领取权益'按钮点击数";
                break;
            case 16:
                subName += "ActionBar 取消数";
                break;
        }
        return typeName + subName;
    }

    public void checkToReward(final Activity activity, final int type, final RewardCallback callback) {
        Log.d("RewardAdUtil", "checkToReward: ");
        try {
            // Any exception while getting the factory or the ad, including a null factory or a
            // failed cast, is caught below and turned into onFail.
            final AdsFactory adsFactory = InitFactory.getFactoryByType(activity, 31);
            Log.d("RewardAdUtil", "checkToReward: adsFactory = "+adsFactory);
            RewardAd rewardAd = (RewardAd) adsFactory.getAD(8);
            Log.d("RewardAdUtil", "checkToReward: awardAd = "+rewardAd);
            // Must run before applyReward so that onAdClose and onComplete read this factory's
            // version.
            checkJarVersion(adsFactory);
            rewardAd.applyReward(activity, new AdRewardCallBack() {

                @Override
                public void onAdShow() {
                    reportStat(type, 8);
                }

                @Override
                public void onAdLoaded(ViewGroup mParentContainer, Ads_TongjiData adsTongji) {
                    reportStat(type, 7);
                }

                @Override
                public void onAdClose() {
                    Log.d("RewardAdUtil", "onAdClose: ");
                    // Close sends onDone only for non-members with a jar version of 15 or more;
                    // onComplete covers exactly the opposite case, so for a given state only one
                    // of them can send onDone.
                    if (!isMember) {
                        if (jarVersionOk){
                            //jar包支持才有此功能
                            if (callback!=null){
                                callback.onDone();
                            }
                        }
                    }
                }

                @Override
                public void onError(String ErrorMsg, int type) {
                    // Both error overloads forward to onError2.
                    if (callback != null) {
                        callback.onError2();
                    }
                }

                @Override
                public void onError(Ads_TongjiData adsTongji, String error, int errorCode) {
                    // Shows the SDK's message, or the network_error string when that message is
                    // null or empty.
                    ToastUtil.show(activity, TextUtils.isEmpty(error) ? ResourceUtil.getString(activity, "network_error") : error);
                    if (callback != null) {
                        callback.onError2();
                    }
                }

                @Override
                public void onAdclick(Ads_TongjiData adsTongji) {

                }

                @Override
                public void onComplete() {
                    Log.d("RewardAdUtil", "onComplete: ");
                    if (isMember || !jarVersionOk) {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                }
            });
            // The request is counted only after applyReward returns without throwing, and onClose
            // is sent here at that point, not from onAdClose.
            reportStat(type, 6);
            if (callback != null) {
                callback.onClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception skips the request stat and onClose, so callers see only onFail.
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    /**
     * 是否能显示广告
     */
    public boolean canShowReward() {
        //是否封号
        final boolean banned = new BanChecker(appContext).isBanned(null);
        //是否已经付费
        final boolean hasPaid = PayUtil.isPaid(appContext);
        //是否已经加入会员
        final boolean isVip = VipManager.isVipWithCheck(appContext, true);
        // Non-members pass this test only when they are not premium; when isMember is true,
        // premium status is ignored.
        final boolean nonMixBrandMember = isMember || !VipManager.isPremium(appContext);
        return !banned && !hasPaid && !isVip && nonMixBrandMember;
    }

    /**
     * Base class with empty defaults, so callers override only the events they need; this class
     * never invokes onPayResult.
     */
    public static class RewardCallback {
        public void onStart() {

        }

        public void onResult(boolean hasPaid) {

        }

        public void onFail() {

        }

        public void onPayResult(boolean result) {}

        public void onClose() {

        }

        public void onError2() {

        }

        public void onDone() {

        }
    }
}
