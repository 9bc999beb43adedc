/*
 * Shows a page where the user watches or taps native ads to earn VIP days, and where the user
 * claims those days. onCreate binds views by resource name, fills them from cached data, asks the
 * server for fresh state, and starts loading a native ad. The server replies to the open, ad-click
 * and claim requests are all URL-decoded and stored in the same preference entry. After each
 * reply, refreshViews re-reads that entry through AdAwardInfo and redraws the counters, button and
 * images. Both the ad callbacks and the HTTP callbacks share one loading dialog, and they share
 * the Handler used for delayed ad reloads.
 */
package com.galtenor.kxqp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airpush.PushItem;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.ToastUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.mibelor.maid.main.LoadingDialog;
import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.AdAwardInfo;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.TicketPurchaser;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.LoginActivity2;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.ads.AdCallBack;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.NativeAd;
import com.galtenor.kxqp.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TimeZone;

/**
 * Description:看广告领取VIP页面
 */
public class AdAwardActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AdAwardActivity";
    /**
     * View tags that onClick parses back to an int to tell which control was tapped.
     */
    private static final int TAG_BUTTON_BACK = 101;
    private static final int TAG_BUTTON_RULES = 102;
    private static final int TAG_BUTTON_GET_VIP = 103;
    private static final int TAG_BUTTON_WATCH_VIDEOS = 104;
    /**
     * Time of the last accepted onClick, used to drop taps that come within 500 ms of it.
     */
    private long lastClickTime;
    private TextView pendingVipText;
    private View backView;
    private View rulesView;
    private TextView receivedVipText;
    private View getVipContent;
    private View getVipButton;
    /**
     * Mirrors the enabled or disabled drawable on the claim button; onClick reads this flag rather
     * than the view state.
     */
    private boolean buttonEnabled;
    /**
     * Becomes true only after the open-time server request returns a non-empty decoded reply.
     */
    private boolean hasServerInfo;
    private Context context;
    private View watchVideosView;
    private LoadingDialog loadingDialog;
    private RelativeLayout adBannerLayout;
    private NativeAd nativeAd;
    private ImageView getVipImage;
    private ImageView logoImage;
    private ImageView adBackgroundImage;
    private TextView rulesText;
    private TextView bannerTitleText;
    /**
     * Time of the last accepted ad click, kept apart from lastClickTime so ad taps and button taps
     * are debounced separately.
     */
    private long lastAdClickTime;
    /**
     * Counts failed ad loads in a row; a successful load sets it back to zero.
     */
    private int adLoadTryCount;
    /**
     * Used only to post the delayed ad reload after a click; onDestroy clears its queue so no
     * reload runs after the page is gone.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Returns the short standard-time name of the default zone, ignoring daylight time; here it is
     * only written to the log.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout is looked up by name at runtime, so every view id below must also be resolved
        // by name.
        setContentView(ResourceUtil.getLayoutView(context, "activity_admob_award"));
        // bindViews must run first, since refreshViews skips any field still null; this first
        // refresh shows whatever server data is already cached.
        bindViews();
        refreshViews();

        Log.d(TAG, "pkgName = " + getPackageName());
        //请求服务器信息
        requestServerInfo();

        // If there is no ad factory for type 17, or it yields no native ad, the user gets the
        // generic error toast and the page closes before any ad loads.
        AdsFactory factory = InitFactory.getFactoryByType(context, 17);
        if (factory == null) {
            showErrorAndFinish();
            return;
        }
        nativeAd = (NativeAd) factory.getAD(1);
        if (nativeAd == null) {
            showErrorAndFinish();
            return;
        }
        // Set before loadNativeAd, so the settings are in place for the first request.
        nativeAd.setAdLoadCount(5);
        nativeAd.setAwardType(true);

        loadNativeAd(nativeAd);

        Log.d(TAG, "onCreate: TimeZone = " + getTimeZoneName());

        // The push statistic is sent only for the official-activity notification type with a
        // positive index; a missing "index" extra defaults to 0 and is skipped.
        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);
        if (TextUtils.equals(notification, PushItem.officialActivityType) && index > 0) {
            ApkInfoHelper.notificationPushStat(context, notification, index);
        }
    }

    /**
     * Each call logs an ad request event, and this includes every retry from onError and every
     * refresh after a click.
     */
    private void loadNativeAd(final NativeAd adAdmob) {
        reportAdShow();
        adAdmob.applyNativeAd(context, new AdCallBack() {
            @Override
            public void onAdLoaded(ViewGroup view, Ads_TongjiData data) {
                Log.d(TAG, "onAdLoaded: ");
                // Resetting here gives the next run of failures the full ten tries.
                adLoadTryCount = 0;
                if (adBannerLayout != null) {
                    // Old ad views are removed first, so each reload leaves only one ad in the
                    // banner.
                    if (adBannerLayout.getChildCount() > 0) {
                        adBannerLayout.removeAllViews();
                    }
                    if (view != null) {
                        //隐藏广告中的下载按钮
                        View download = view.findViewById(ResourceUtil.getId(context, "ad_but"));
                        if (download != null) {
                            download.setVisibility(View.GONE);
                        }
                    }
                    adBannerLayout.addView(view);
                    if (adAdmob != null) {
                        // whenShow and the shown event fire only when the banner container exists,
                        // so no impression is reported without a place to show the ad.
                        adAdmob.whenShow();
                        EventTracker.getInstance().newBuilder().platform(140).
                                type(1).adShown().send(context);
                    }
                }
                if (logoImage != null) {
                    logoImage.setVisibility(View.VISIBLE);
                }
                if (watchVideosView != null) {
                    //跳转 打开广告
                    adAdmob.registerForViewInteraction(watchVideosView, null);
                }
                if (bannerTitleText != null) {
                    bannerTitleText.setVisibility(View.VISIBLE);
                    String adTitle = adAdmob.getAd_title();
                    // An empty ad title falls back to a fixed string resource, so the title is
                    // never blank once an ad loads.
                    if (!TextUtils.isEmpty(adTitle)) {
                        bannerTitleText.setText(adTitle);
                    } else {
                        bannerTitleText.setText(ResourceUtil.getString(context, "ic_ad_baidu"));
                    }
                }
            }

            @Override
            public void onError(String errorMsg, int code) {
                Log.d(TAG, "onError: " + errorMsg);
                //防止获取数据失败，重复请求
                if (!TextUtils.equals(errorMsg, "has repeat imgUrl")) {
                    adLoadTryCount++;
                }
                if (adLoadTryCount < 10) {
                    loadNativeAd(adAdmob);
                } else {
                    Log.d(TAG, "onError: tryCount >= 10");
                }
            }

            @Override
            public void onAdclick(Ads_TongjiData data) {
                Log.d(TAG, "onAdclick: ");
                // The network check runs before the debounce, so an offline tap does not update
                // lastAdClickTime.
                if (!DeviceIdUtils.isNetworkAvailable(context)) {
                    String str = ResourceUtil.getString(context, "network_unavailable");
                    ToastUtil.showToast(context, str);
                    return;
                }
                long curTime = System.currentTimeMillis();
                // abs keeps the check working if the clock moves backwards. For example, taps at
                // 10,000 ms and 10,400 ms give a gap of 400 < 500, so the second is ignored.
                if (Math.abs(curTime - lastAdClickTime) < 500) {
                    return;
                }
                lastAdClickTime = curTime;
                //点击广告跳转数据发送
                EventTracker.getInstance().newBuilder().platform(140).type(1).adClicked().send(context);
                //刷新广告
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The reload is scheduled before the daily-limit check, so a fresh ad is
                        // loaded even when no credit can be earned.
                        loadNativeAd(adAdmob);
                    }
                }, 1000);
                //广告点击次数超出限制
                int clicked = AdAwardInfo.getTodayAwardCount(context);
                // For example, with a limit of 3 and 3 clicks already credited today, the method
                // returns before any server call. These values come from what refreshViews last
                // loaded from preferences.
                int limit = AdAwardInfo.getTodayLimit(context);
                if (clicked >= limit) {
                    return;
                }
                //广告点击，发送广告至广告服务器统计
                String params = AdAwardInfo.buildParams(context, "1");
                // All three server requests encrypt their parameters with the same default key and
                // post to the same URL; only the value passed to buildParams differs ("1" here).
                String regular = AesCrypto.encryptWithDefaultKey(params);
                showLoading();
                HttpRequester.getInstance().post(UserPrefKeys.URL_AD_AWARD, regular, new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        Log.d(TAG, "onSuccess: " + result);
                        // An empty or undecodable reply changes nothing. The old cached state
                        // stays, and the dialog is already dismissed.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        String ret = "";
                        try {
                            ret = URLDecoder.decode(result, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onSuccess: decode = " + ret);
                        if (TextUtils.isEmpty(ret)) {
                            return;
                        }
                        // Storing the reply and calling refreshViews is the only way the new
                        // counts reach the UI, since AdAwardInfo reads them back from this
                        // preference entry.
                        PrefsUtil.putSpString(context, "gdt_splash", "server_info", ret);
                        refreshViews();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.d(TAG, "onFailed: " + errorMsg);
                        // A reply that arrives after the page has closed is ignored here, so no
                        // toast shows on a finished activity.
                        if (context == null || isFinishing()) {
                            return;
                        }
                        dismissLoading();
                        String networkErr = ResourceUtil.getString(context, "network_error");
                        ToastUtil.showToast(context, networkErr);
                    }
                });
            }
        });
    }

    /**
     * 设置领取VIP按钮状态
     */
    private void setGetVipButtonState(boolean enabled) {
        // Only the background changes; the view stays clickable, which lets onClick explain why
        // the claim is refused.
        buttonEnabled = enabled;
        if (enabled) {
            // The drawable is found by name; getIdentifier returns 0 when the name is missing.
            getVipButton.setBackgroundResource(context.getResources().getIdentifier("user_button_bg_selector",
                    "drawable", context.getPackageName()));
        } else {
            getVipButton.setBackgroundResource(context.getResources().getIdentifier("user_button_bg_disable",
                    "drawable", context.getPackageName()));
        }
    }

    /**
     * 请求服务器信息
     */
    private void requestServerInfo() {
        // Runs once from onCreate. An empty reply or a network error shows the error toast and
        // closes the page. A reply that decodes to nothing leaves the page open with the cached
        // state.
        String paramStr = AdAwardInfo.buildParams(context, "3");
        Log.d(TAG, "toServer: params = " + paramStr);
        //将参数加密
        String regular = AesCrypto.encryptWithDefaultKey(paramStr);
        showLoading();
        HttpRequester.getInstance().post(UserPrefKeys.URL_AD_AWARD, regular, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                dismissLoading();
                Log.d(TAG, "onSuccess: " + result);
                if (TextUtils.isEmpty(result)) {
                    showErrorAndFinish();
                } else {
                    String ret = "";
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            ret = URLDecoder.decode(result, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "onSuccess: decode = " + ret);
                    if (TextUtils.isEmpty(ret)) {
                        return;
                    }
                    // Set before storing, and only on the path where a usable reply arrived.
                    hasServerInfo = true;
                    PrefsUtil.putSpString(context, "gdt_splash", "server_info", ret);
                    refreshViews();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.d(TAG, "onFailed: " + errorMsg);
                dismissLoading();
                showErrorAndFinish();
            }
        });
    }

    private void showErrorAndFinish() {
        // Shared by the missing-ad and failed-server paths, so both show the same message before
        // closing.
        String msg = ResourceUtil.getString(context, "pay_over_exception4");
        ToastUtil.showToast(context, msg);
        finishWithAnimation();
    }

    private void dismissLoading() {
        // A single dialog serves every request, so one dismiss hides it even when several requests
        // called showLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            // Created lazily and reused, so calling showLoading again re-shows the same instance.
            loadingDialog = LoadingDialog.newInstance();
        }
        loadingDialog.show(context);
        loadingDialog.setMessage(ResourceUtil.getString(context, "loading"));
    }

    /**
     * 刷新view状态
     */
    private void refreshViews() {
        //刷新服务器数据
        AdAwardInfo.refreshServerInfo(context);

        // Refreshed from the stored server reply just above. Every branch below reads these four
        // values, not the server directly.
        int todayAwardVipCount = AdAwardInfo.getTodayAwardVipCount(context);
        int todayAwardCount = AdAwardInfo.getTodayAwardCount(context);
        int todayLimit = AdAwardInfo.getTodayLimit(context);
        int totalLimit = AdAwardInfo.getTotalLimit(context);

        if (pendingVipText != null) {
            pendingVipText.setTextColor(ResourceUtil.getColor(context, "color_999999"));
            // A pending VIP award takes priority over the remaining-click text.
            if (todayAwardVipCount > 0) {
                String canGetVip = ResourceUtil.getString(context, "can_get_vip");
                pendingVipText.setText(canGetVip);
            } else {
                String text = "";
                // For example, with 2 clicks and a total limit of 5, the first branch shows 3 in
                // red. With 5 clicks, a total of 5 and a daily limit of 4, the second branch says
                // today is over. With 5 clicks, a total of 5 and a daily limit of 8, the third
                // branch shows 3.
                if (todayAwardCount < totalLimit) {
                    text = String.format(ResourceUtil.getString(context, "rules_get_vip"),
                            "<font color=\'#ed2c59\'>" + (totalLimit - todayAwardCount) + "</font>", 1);
                    // Html.fromHtml is needed so that the font tag wrapped around the count is
                    // drawn in color instead of appearing as literal text.
                    pendingVipText.setText(Html.fromHtml(text));

                } else if (todayAwardCount >= todayLimit) {
                    text = ResourceUtil.getString(context, "today_get_vip_is_over");
                    pendingVipText.setText(text);
                } else {
                    text = String.format(ResourceUtil.getString(context, "rules_get_vip"),
                            "<font color=\'#ed2c59\'>" + (todayLimit - todayAwardCount) + "</font>", 1);
                    pendingVipText.setText(Html.fromHtml(text));
                }
            }
        }

        if (receivedVipText != null) {
            int days = AdAwardInfo.getReceivedVipDays(context);
            // The string resource has a number placeholder that is filled with the total VIP days
            // already received.
            receivedVipText.setText(String.format(ResourceUtil.getString(context, "recevied_vip_days"), days));
        }

        if (getVipButton != null) {
            // The claim button is enabled only while there is at least one pending VIP award.
            if (todayAwardVipCount > 0) {
                setGetVipButtonState(true);
            } else {
                setGetVipButtonState(false);
            }
        }

        if (getVipImage != null) {
            String url = AdAwardInfo.getVipImageUrl(context);
            // An empty URL leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderUtil.displayImage(context, url, getVipImage, null, 0, 0, 0);
            }
        }

        if(adBackgroundImage != null) {
            String url = AdAwardInfo.getAdBackgroundUrl(context);
            if(!TextUtils.isEmpty(url)) {
                // The background view is made visible only when a URL exists, so it keeps its
                // layout visibility until the server supplies one.
                adBackgroundImage.setVisibility(View.VISIBLE);
                ImageLoaderUtil.displayImageBg(context, url, new ImageViewAware(adBackgroundImage), null, 0, 0, 0, false);
            }
        }

        if(rulesText != null) {
            String rules = AdAwardInfo.getRules(context);
            if(!TextUtils.isEmpty(rules)) {
                rulesText.setText(rules);
            }
        }

    }

    /**
     * 绑定ID
     */
    private void bindViews() {
        // Each id is resolved by name; 0 means the layout lacks that view, and the field stays
        // null. refreshViews and the ad callback check for this.
        int resId = ResourceUtil.getId(context, "iv_get_vip");
        if (resId != 0) {
            getVipImage = (ImageView) findViewById(resId);
        }

        resId = ResourceUtil.getId(context, "iv_back");
        if (resId != 0) {
            backView = findViewById(resId);
            backView.setTag(TAG_BUTTON_BACK);
            backView.setOnClickListener(this);
        }

        resId = ResourceUtil.getId(context, "ll_rules");
        if (resId != 0) {
            rulesView = findViewById(resId);
            rulesView.setTag(TAG_BUTTON_RULES);
            rulesView.setOnClickListener(this);
        }

        resId = ResourceUtil.getId(context, "tv_pending_vip");
        if (resId != 0) {
            pendingVipText = (TextView) findViewById(resId);
        }

        resId = ResourceUtil.getId(context, "tv_received_vip");
        if (resId != 0) {
            receivedVipText = (TextView) findViewById(resId);
        }

        resId = ResourceUtil.getId(context, "get_vip_content");
        if (resId != 0) {
            getVipContent = findViewById(resId);
        }

        resId = ResourceUtil.getId(context, "tv_get_vip");
        if (resId != 0) {
            getVipButton = findViewById(resId);
            getVipButton.setTag(TAG_BUTTON_GET_VIP);
            getVipButton.setOnClickListener(this);
            // Starts disabled until refreshViews has read the pending count.
            setGetVipButtonState(false);
        }

        resId = ResourceUtil.getId(context, "rl_watch_videos");
        if (resId != 0) {
            watchVideosView = findViewById(resId);
            // Only a tag is set here, with no click listener; the ad SDK takes this view's clicks
            // in onAdLoaded.
            watchVideosView.setTag(TAG_BUTTON_WATCH_VIDEOS);
        }

        resId = ResourceUtil.getId(context, "iv_ad_banner");
        if (resId != 0) {
            adBannerLayout = (RelativeLayout) findViewById(resId);
        }

        // 标题只在广告栏存在时绑定
        int titleId = ResourceUtil.getId(context, "tv_banner_title");
        if (resId != 0) {
            bannerTitleText = (TextView) findViewById(titleId);
        }

        resId = ResourceUtil.getId(context, "iv_logo");
        if (resId != 0) {
            logoImage = (ImageView) findViewById(resId);
        }

        resId = ResourceUtil.getId(context, "iv_ad_bg");
        if(resId != 0) {
            adBackgroundImage = (ImageView) findViewById(resId);
        }

        resId = ResourceUtil.getId(context, "tv_rules");
        if(resId != 0) {
            rulesText = (TextView) findViewById(resId);
        }
    }

    private void reportAdShow() {
        // Sends the request event with the same platform and type values used for the shown and
        // clicked events.
        EventTracker.getInstance().newBuilder().platform(140).type(1).adRequest().send(context);
    }

    private void finishWithAnimation() {
        // The exit animation is found by name, with no enter animation (0); a missing resource
        // gives 0 and the default transition.
        finish();
        overridePendingTransition(0, getResources().getIdentifier("zoom_out",
                "anim", getPackageName()));
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    public void onClick(View v) {
        // Only views given one of the tags above have this listener, so the tag is always an
        // integer string here.
        int tag = Integer.valueOf(v.getTag().toString());
        long curTime = System.currentTimeMillis();
        // Here a gap of exactly 500 ms is still dropped, because the test uses <=.
        if (Math.abs(curTime - lastClickTime) <= 500) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        switch (tag) {
            case TAG_BUTTON_BACK:
                //返回
                finishWithAnimation();
                break;
            case TAG_BUTTON_RULES:
                //规则
                showRulesDialog();
                break;
            case TAG_BUTTON_GET_VIP:
                //送VIP
                int todayAwardVipCount = AdAwardInfo.getTodayAwardVipCount(context);
                int todayAwardCount = AdAwardInfo.getTodayAwardCount(context);
                int todayLimit = AdAwardInfo.getTodayLimit(context);
                Log.d(TAG, "onClick: TAG_BUTTON_GET_VIP " + buttonEnabled + ", " + todayAwardVipCount + ", " + todayAwardCount + ", " + todayLimit);
                if (!buttonEnabled) {
                    String text = "";
                    // "Come back tomorrow" shows only when nothing is pending and today's clicks
                    // exactly equal the daily limit. For example, 3 of 3 gives tomorrow, and 2 of
                    // 3 gives the generic refusal.
                    if (todayAwardVipCount == 0 && todayAwardCount == todayLimit) {
                        text = ResourceUtil.getString(context, "please_tomorrow");
                    } else {
                        text = ResourceUtil.getString(context, "can_not_get_vip");
                    }
                    ToastUtil.showToast(context, text);
                    return;
                }

                //点击领取VIP,需要判断是否登录,如果没有登录,显示登录页面,
                boolean isLoggedIn = UserInfoPrefs.getInstance().isLoggedIn(context);
                if (!isLoggedIn) {
                    Intent intent = new Intent(context, LoginActivity2.class);
                    startActivity(intent);
                    int slideIn = context.getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
                    int slideOut = context.getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
                    // The slide animations are applied only when both names resolve, so a missing
                    // one never mixes with a default.
                    if (slideIn != 0 && slideOut != 0) {
                        overridePendingTransition(slideIn, slideOut);
                    }

                    return;
                }

                // Parameters for the claim request, which passes "2" to buildParams.
                String paramStr = AdAwardInfo.buildParams(context, "2");
                String regular = AesCrypto.encryptWithDefaultKey(paramStr);
                // Captured before the request, so the reply can be compared with it to show how
                // many days were added.
                int oldDays = AdAwardInfo.getReceivedVipDays(context);
                showLoading();
                HttpRequester.getInstance().post(UserPrefKeys.URL_AD_AWARD, regular, new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        Log.d(TAG, "onSuccess: " + result);
                        if (!TextUtils.isEmpty(result)) {
                            String ret = "";
                            try {
                                ret = URLDecoder.decode(result, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "onSuccess: decode = " + ret);
                            if (TextUtils.isEmpty(ret)) {
                                return;
                            }
                            PrefsUtil.putSpString(context, "gdt_splash", "server_info", ret);

                            //重新读取VIP天数,有增加则显示toast
                            AdAwardInfo.refreshServerInfo(context);
                            int days = AdAwardInfo.getReceivedVipDays(context);
                            Log.d(TAG, "onSuccess: " + oldDays + ", " + days);
                            final int diffDays = days - oldDays;
                            Log.d(TAG, "onSuccess: diffDays = " + diffDays);
                            if (diffDays > 0) {
                                TicketPurchaser purchaseHelper = new TicketPurchaser();
                                purchaseHelper.setOnPurchaseListener(new TicketPurchaser.OnPurchaseListener() {
                                    @Override
                                    public void onFinished() {
                                        String str = String.format(ResourceUtil.getString(context, "get_vip_count"), diffDays);
                                        ToastUtil.showToast(context, str);
                                        dismissLoading();
                                    }
                                });
                                // A second loading dialog covers the query; onFinished shows the
                                // days toast and hides it.
                                showLoading();
                                purchaseHelper.query(context);
                            }
                            //重置领取vip按钮状态
                            refreshViews();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure, the pending count and button state stay as they were.
                        dismissLoading();
                        Log.d(TAG, "onFailed: " + errorMsg);
                        String networkErr = ResourceUtil.getString(context, "network_error_later");
                        ToastUtil.showToast(context, networkErr);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 显示规则弹窗
     */
    private Dialog showRulesDialog() {
        // Returns null without showing anything if the layout cannot be loaded or the activity is
        // finishing; onClick ignores the returned dialog.
        View view = ResourceUtil.getLayoutView(context, "dialog_custom_admob_award_ly");
        if(view == null) {
            return null;
        }

        final Dialog alert = new Dialog(context, ResourceUtil.getStyleId(context, "pop_custom_dialog_theme"));
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        alert.setContentView(view);
        Window window = alert.getWindow();
        window.setBackgroundDrawableResource(context.getResources().getIdentifier("dialog_bg_color",
                "color", context.getPackageName()));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, wrapped height, centered, so the rules fill the screen width whatever their
        // length.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        View closeView = alert.findViewById(ResourceUtil.getId(context, "fl_close"));
        if(closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed only while it is showing, so repeated taps on close
                    // do nothing.
                    if(alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
        }

        TextView tvContent = (TextView) alert.findViewById(ResourceUtil.getId(context, "tv_content"));
        // The rules come from the same cached server data that refreshViews uses for rulesText.
        String rules = AdAwardInfo.getRules(context);
        tvContent.setText(rules);
        if (!alert.isShowing()) {
            alert.show();
        }
        return alert;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending reloads are cleared before the native ad is destroyed, so no queued loadNativeAd
        // can run against a destroyed ad.
        handler.removeCallbacksAndMessages(null);
        if(nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.d(TAG, "onPointerCaptureChanged: hasCapture = " + hasCapture);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, including when the login page covers this one, so listeners receive
        // a refresh signal for each visit.
        sendBroadcast(new Intent(getPackageName() + ".action.refresh.ad_award"));
    }
}
