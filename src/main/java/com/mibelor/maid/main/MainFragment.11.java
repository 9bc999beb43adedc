package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.main.model.ChannelViewPager;
import com.mibelor.maid.main.model.AdManager2;
import com.mibelor.maid.main.model.BillingHelper;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.StreamListView;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.mibelor.maid.main.model.HomeState;
import com.mibelor.maid.main.model.LaunchWindowAnimation;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.AnimationManager;
import com.galtenor.kxqp.DownloadHelper;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.ui.MainActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements View.OnClickListener, FragmentCallback, ActivityCallback{
    private AppShortcutGridAdapter adapter;
    private Resources resources;
    public AppInfo selectedApp;

    public interface Marker{}
    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the package-scoped home-key action is handled. Other actions, or a missing
            // action, are ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                onHomeKeyPressed();
            }
        }
    }

    public static int currentMode;
    private Context context;
    private Activity activity;
    private DrawerLayout drawerLayout;
    private String packageName = null;
    private SharedPreferences  prefs, debugPrefs, appPrefs, userPrefs, firstRunPreferences, configPrefs;
    private BroadcastReceiver networkReceiver;
    private long lastClickTime;
    private DownloadController bannerView;
    Dialog dialog;
    private Dialog exitDialog, loadingDialog;
    private boolean dataReady, baiduAdEnabled, hasNet, iconRegistered, adapterReInited;
    private boolean destroyed = false;
    private boolean isPaused = false;
    private boolean iconPaused = false;
    int lastIndex = -1;
    int displayStyle = -1;
    int totalItemCount = 0;
    private GridView gridView, secondGrid;
    public static int currentIndex2 = -1;
    public static List<ChannelInfo> gameList = new ArrayList<ChannelInfo>();
    private ImageView bannerImage, closeImage, menuIcon;
    private ChannelViewPager viewPager;
    private AdManager2 adBanner;
    private StreamListView channelHeader;
    private FragmentPagerAdapterX pagerAdapter;
    private HomeState headerOne;
    private BillingHelper billingHelper;
    private LinearLayout bottomBar, adViewLayout;
    private HomeState footerContainer;
    private GridPagerAdapter bottomBar2;
    private Button actionButton;

    private RecommAdapter adLoader;
    private ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Default ad and icon re-pull interval of 900000 ms, which is 15 minutes. onResume overwrites
     * it from the "adSwitcher" preferences.
     */
    private long refreshInterval = 900000L;
    private int adLoadCount = 0;
    public SplashAdCallback splashAdCallback = new SplashAdCallback();
    private DownloadReceiver alarmReceiver;
    private View rootView;
    private static SettingStore statistics;
    public static boolean firstRun;
    private static boolean firstStart;
    public View contentView;
    /**
     * Opens the game center only while canShowPopup is false. Otherwise the click is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!canShowPopup) {
                openGameCenter();
            }
        }
    };
    private long[] clickTimes = new long[2];
    @Override
    public void onClick(View view) {
		if(ClickGuard.isClickBlocked(context))
		{
			return;
		}
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // Two taps less than 300 ms apart count as one. The first tap always passes because
        // clickTimes starts at zero.
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        // Every view wired to this listener needs a numeric tag. A null or non-numeric tag throws
        // here, and tags without a case below do nothing.
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            // Tags 6 and 9 both open the VIP screen.
            case 6://进入VIP
            case 9:// 进入VIP
                startActivityIfPossible(context, VipPayActivity.class);
                break;
            case 8:
                startActivityIfPossible(context, ShareActivity.class);
                break;
            // Tag 7 passes "from" so GameCenterActivity can tell the launch came from this
            // fragment, and it waits for a result. Tag 1 starts the same screen without either.
            case 7:
                EventTracker.getInstance().newEvent().setPage(122).setAction(1003).build().send(context);
                Intent gameCenterIntent = new Intent(context, GameCenterActivity.class);
                gameCenterIntent.putExtra("from", "mainFragment");
                launchForResult(gameCenterIntent, true);
                break;
            case 1:
                EventTracker.getInstance().newEvent().setPage(122).setAction(1003).build().send(context);
                startActivityIfPossible(context, GameCenterActivity.class);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatReporter.reportEvent(context, "460", "main_ent", "1");
        // Receiver registration failures are only logged, so fragment creation continues.
        try {
            LaunchWindowAnimation.getInstance().registerReceiver(context);
        } catch (Exception e) {
            Log.d("MainFragment", "context confusion :" + e);
        }

        try {
            NoticeUtil.registerCloseReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainFragment", "exception = " + e.getMessage());
        }
        initAnalytics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MainFragment", "onCreateView");
        int layoutId = resources.getIdentifier("ly_mainfragment", "layout", getActivity().getPackageName());
        // Prefers the "_blue" layout variant for style 7. getIdentifier returns 0 when that layout
        // is absent, so the default layout is kept.
        if (GlobalConfig.isStyle7(context.getApplicationContext())) {
            final String path = "ly_mainfragment" + "_blue";
            final int resId = resources.getIdentifier(path, "layout", getActivity().getPackageName());
            layoutId = resId != 0 ? resId : layoutId;
        }
        rootView = inflater.inflate(layoutId, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("MainFragment", "onActivityCreated");
        // Removing the message first leaves at most one pending message 28 when the view is
        // created again.
        handler.removeMessages(28);
        handler.sendEmptyMessageDelayed(28, 800);
        Intent servIntent = new Intent(context.getPackageName() + ".action.PULL_INFO_ALARM");
        // The explicit component sends the pull action to SmtServService in this package only.
        servIntent.setComponent(new ComponentName(activity.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        activity.startService(servIntent);
        Log.d("MainFragment", "action serv pull");
        // MODE_MULTI_PROCESS exists only from API 11, so older devices fall back to MODE_PRIVATE.
        // The same pattern is used for every shared store in this class.
        appPrefs = context.getSharedPreferences("use_guide", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        firstRunPreferences = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        debugPrefs = context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE);
        initViews();
        if (hasNet) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkForUpdate();
                }
            }, 1000);
        }

        initDialogs();
        initReceivers();
        // On a first start, or when offline, the local UI is set up directly. Fetching is done
        // only when online and not on a first start.
        if (firstStart) {
            Log.e("MainFragment", "firstStart");
            setupSplashUi();
        } else if (hasNet) {
            int style = GlobalConfig.getDisplayStyle(context);
            Log.d("MainFragment", "ABTest:" + style);
            fetchSplash();
        } else {
            setupSplashUi();
        }
        if (hasNet && baiduAdEnabled) {
            handler.removeMessages(36);
            handler.sendEmptyMessageDelayed(36, 100);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachTime = System.currentTimeMillis();
        // Only the first attached activity's class loader is kept, and later attaches leave it
        // unchanged.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = activity.getClassLoader();
        }
        resources = getResources();
        context = getActivity();
        this.activity = getActivity();
        packageName = getActivity().getPackageName();
        // The host activity must implement PreferenceProvider, or this cast throws. If the
        // provider returns null, the "extractInfo" preferences are used instead.
        prefs = ((PreferenceProvider) getActivity()).getPreferences();
        if (prefs == null) {
            prefs = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        billingType = prefs.getInt("gameCenterBillingType", -1);
        lastIndex = GlobalConfig.loadDefaultBannerStyle(context);
        displayStyle = GlobalConfig.getDisplayStyle(context);
        ApkInfoHelper.getInstance();
        hasNet = DeviceIdUtils.isNetworkAvailable(context);
        // The host must be a MainActivity. The same cast is used again in onResume.
        firstStart = ((MainActivity) this.activity).isFirstStart;
        statistics = SettingStoreFactory.getInstance();
        statistics.applyA(context);
        initAds();
        configPrefs = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adLoadCount = 0;
        try {
            LaunchWindowAnimation.getInstance().unregisterReceiver(context);
        } catch (Exception e) {
            Log.d("MainFragment", "context confusion :" + e);
        }
        try {
            NoticeUtil.unregisterCloseReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainFragment", "exception = " + e.getMessage());
        }
        // unregisterReceiver throws if the receiver was never registered. Each unregister is
        // therefore wrapped separately so one failure does not skip the rest.
        try {
            if (adLoader != null) {
                activity.unregisterReceiver(actionReceiver);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (!hasCreatedView) {
                if (gridView != null) {
                    if (adapter != null) {
                        activity.unregisterReceiver(adapter.receiver);
                        adapter.onDestroy();
                        adapter = null;
                    }
                    gridView.setAdapter(null);
                }
                if (secondGrid != null) {
                    secondGrid.setAdapter(null);
                }
            } else {
                if (adapterReInited || !iconRegistered) {
                    try {
                        activity.unregisterReceiver(adapter.receiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopDataController();
        if (adLoader != null) {
            adLoader.release(activity);
            adLoader = null;
        }
        if (handler != null) {
            // Drops every pending message and runnable, so delayed messages such as 25, 28 and 36
            // cannot run after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (jumpHandler != null) {
            jumpHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (alarmReceiver != null) {
                activity.unregisterReceiver(alarmReceiver);
                alarmReceiver = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Clears per-instance state so a recreated fragment starts again from empty lists and an
        // unloaded data flag.
        dataReady = false;
        checkedIcons.clear();
        adBanner.destroyAndClearCache();
        if(appList != null) {
            appList.clear();
        }
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        // -1 marks that no menu entry is selected. onStop checks the same value.
        AppConfig.currentIndex = -1;
        if (streamChannels != null && streamChannels.size() > 0) {
            // Each child channel fragment is released before removal. commitAllowingStateLoss lets
            // the removal go through even after the state has been saved.
            for (int i = 0; i < streamChannels.size(); i++) {
                streamChannels.get(i).jrttChannelFragment.release();
                getChildFragmentManager().beginTransaction().remove(
                        streamChannels.get(i).jrttChannelFragment).commitAllowingStateLoss();
            }
            streamChannels.clear();
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (channelHeader != null) {
            channelHeader.setAdapter(null);
            channelHeader = null;
        }
        if (headerOne != null) {
            headerOne.removeAllViews();
        }
        if (billingHelper != null) {
            billingHelper.removeAllViews();
        }
        if (footerContainer != null) {
            footerContainer.removeAllViews();
        }
        destroyStream();
        super.onDestroyView();
    }

    public void showOfflineDialog() {
        // The flag is cleared first, so onResume does not send message 27 again for the same
        // notice.
        userPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
        // Any dialog already shown is dismissed before the field is replaced with the new one.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
        String desp = ResourceUtil.getString(context, "force_off_line");
        String cancel = ResourceUtil.getString(context, "dialog_cancel");
        String login = ResourceUtil.getString(context, "user_login");
        exitDialog = ConfirmDialogHelper.createNoticeDialog(context, desp, false, cancel, login, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // After cancelling, the VIP image is reset and the views are rebuilt in the
                // logged-out state.
                if (closeImage != null) {
                    closeImage.setImageResource(ResourceUtil.getDrawableId(context, "main_vip"));
                }
                initViews();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                Intent intent = new Intent(context, LoginActivity2.class);
                context.startActivity(intent);
            }
        });
        if (exitDialog != null) {
            // Not cancelable, so the dialog closes only through its two buttons.
            exitDialog.setCancelable(false);
        }
        if (exitDialog != null) {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
    }

    private Map<Integer, Boolean> checkedIcons = new HashMap<Integer, Boolean>();
    @Override
    public void onPause() {
        // isPaused is cleared here and set again in onResume, so it is true only between onResume
        // and onPause.
        isPaused = false;
        iconPaused = false;
        Log.d("MainFragment", "onPause");
        super.onPause();
        if (adBanner != null && adBanner.carouselView != null && adBanner.carouselView.isPlaying()) {
            adBanner.carouselView.pause();
        }
        if (adapter != null) {
            adapter.onPause();
        }
        ApkInfoHelper.setFfjFlag(false);
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        // Start point for the duration that onStop reports.
        lastClickTime = System.currentTimeMillis();
        recordFirstRunStats();
        SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        String from = sp.getString("from", "");
        boolean isHome = sp.getBoolean("isHome", false);
        String shortcutName = sp.getString("shortcut_name", "");
        String pkg = sp.getString("pkg", "");
        // The pending shortcut name is consumed once. A status of 0 records not_remind so the
        // prompt is not repeated.
        if (!TextUtils.isEmpty(shortcutName)) {
            int status = ApkInfoHelper.getShortcutStatus(context, shortcutName);
            sp.edit().remove("shortcut_name").apply();
            if (status == 0) {
                sp.edit().putBoolean("not_remind", true).apply();
            }
        }
        // The permission dialog is shown only when returning home from "addIcon" while the
        // shortcut state is -1. Its keys are then removed so it appears once.
        if (ShortcutState.getState() == -1 && TextUtils.equals(from, "addIcon") && isHome) {
            NoticeUtil.showPermissionDialog(context, 2, pkg);
            sp.edit().remove("from").apply();
            sp.edit().remove("isHome").apply();
            sp.edit().remove("pkg").apply();
        }
        checkPermissions();
        refreshVipState();
        if (userPrefs == null) {
            userPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        // The login state is read through UserInfoPrefs from the USERINFO store. userPrefs is
        // created just above if it was not created yet.
        boolean login = Boolean.valueOf(UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs, UserPrefKeys.LOGIN_STATE));
        if (login) {
            boolean off = userPrefs.getBoolean("OFFLINE_NOTICE", false);
            Log.d("MainFragment", "isOffline = " + off);
            // Message 27 is re-sent at most once per resume because of the removeMessages call
            // before it.
            if (off) {
                handler.removeMessages(27);
                handler.sendEmptyMessage(27);
            }
            Log.d("MainFragment", "member = " + UserInfoPrefs.getInstance().getEncryptedInt(userPrefs, "USER_V001"));
            closeImage.setImageResource(ResourceUtil.getDrawableId(context, "main_vip"));
            String t = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.USER_NAME);
            if (menuIcon != null) {
                if (TextUtils.isEmpty(t)) {
                    menuIcon.setVisibility(View.VISIBLE);
                } else {
                    refreshVipState();
                }
            }
        } else {
            closeImage.setImageResource(ResourceUtil.getDrawableId(context, "main_vip"));
            refreshVipState();
        }
        onSwitchAccount();
        if (PayUtil.checkFreePayQuick(context) || PayUtil.isPaidOrLegacy(context) || VipManager.isPremium(context)) {
            onSwitchAccount();
            // "news" defaults to 1, so the ad layout is visible unless that toggle has been set to
            // another value.
            if (debugPrefs.getInt("news", 1) == 1) {
                adViewLayout.setVisibility(View.VISIBLE);
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        }
        // Network state is re-read on every resume, and the ad and banner steps below depend on
        // it.
        hasNet = DeviceIdUtils.isNetworkAvailable(context);
        isPaused = true;
        if (adBanner.carouselView != null) {
            if (adBanner.carouselView.isPlaying()) {
                // A playing carousel is moved to half its play duration when the fragment comes
                // back.
                adBanner.carouselView.seekTo(adBanner.carouselView.getPlayDuration() / 2, "onResume");
            }
        }
        super.onResume();
        if (adapter != null && !iconPaused) {
            adapter.onResume();
        }
        Log.d("MainFragment", "onResume");
        ApkInfoHelper.setFfjFlag(true);
        SharedPreferences sharedPreferences = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // One more resume is counted in the shared statistics.
        statistics.setValueA(statistics.getCountD2() + 1);
        statistics.setFlagA(context, false);

        if (hasNet) {
            refreshBanner();
        }
        Log.d("MainFragment", "onResume1");

        // isSplashShowing starts false and is set true at the end of this method, so this block
        // runs only from the second resume on.
        if (isSplashShowing) {
            Log.e("MainFragment", "hasNet:" + hasNet + "  openBaiduViewpager:" + baiduAdEnabled);
            if (hasNet) {
                if (baiduAdEnabled) {
                    SharedPreferences isClickSP = context.getSharedPreferences("isClickTime", 0);
                    long clickTime = isClickSP.getLong("clickTime", 0);
                    long currentTime = System.currentTimeMillis();
                    // Elapsed time in whole minutes. For example, 150000 ms gives 2, which clears
                    // the click flag below.
                    long diffTime = (currentTime - clickTime) / 60000;
                    Log.d("MainFragment", "clickTime:_" + clickTime + " currentTime:_ diffTime:_" + diffTime);
                    if (diffTime >= 2) {
                        AppShortcutGridAdapter.isClicked = false;
                    }
                    if (AppShortcutGridAdapter.isClicked) {
                    } else {
                        AppShortcutGridAdapter.isClicked = false;
                    }
                    long currentTimeBanner = System.currentTimeMillis();
                    SharedPreferences s = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    // rePullAdTime is stored in seconds and converted to milliseconds. With no
                    // stored value the default is refreshInterval / 1000, so 900000 ms round-trips
                    // as 900 s back to 900000 ms. A stored 600 gives 600000 ms.
                    long banner = s.getLong("rePullAdTime", (refreshInterval / 1000)) * 1000;
                    if (banner != refreshInterval) {
                        refreshInterval = banner;
                    }
                    long lastTimeBanner = sharedPreferences.getLong("BannerLastTime", 0);
                    // Math.abs keeps a clock moved backwards from blocking the refresh forever. A
                    // missing BannerLastTime defaults to 0, which makes the elapsed time huge and
                    // forces a refresh.
                    lastTimeBanner = Math.abs(currentTimeBanner - lastTimeBanner);
                    if (lastTimeBanner > refreshInterval) {
                        Log.v("MainFragment", "-------rePullAd-------QUERY_AD_INTERVAL>>>" + refreshInterval);
                        adBanner.resumeBanners();
                        handler.removeMessages(36);
                        handler.sendEmptyMessageDelayed(36, 100);
                        handler.sendEmptyMessage(20);
                    }
                }
            }
            long lastTimeSelfBanner = sharedPreferences.getLong("selfBannerLastTime", System.currentTimeMillis());
            long currentTimeIcon = System.currentTimeMillis();
            // A missing bdIconLastTime defaults to now, so the elapsed time is 0 and no icon
            // refresh is triggered until a time has been saved.
            Long isIconTime = currentTimeIcon - sharedPreferences.getLong("bdIconLastTime", currentTimeIcon);
            if (hasNet) {
                SharedPreferences s = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                long banner = s.getLong("rePullAdTime", (refreshInterval / 1000)) * 1000;
                if (banner != refreshInterval) {
                    refreshInterval = banner;
                }
                if (Math.abs(isIconTime) > refreshInterval) {
                    Log.v("MainFragment", "-------rePullICON-------QUERY_AD_INTERVAL>>>" + refreshInterval);
                    handler.sendEmptyMessage(20);
                }
            }
            if (appList != null && appList.size() > 0) {
                for (int i = 0; i < appList.size(); i++) {
                    AppInfo game = appList.get(i);
                    // Games with adt "0" or "3" get a per-game count. All other entries add to the
                    // common count instead.
                    if (game != null
                            && ("0".equals(game.getAdt()) || "3".equals(game.getAdt()))) {
                        if (statistics != null) {
                            statistics.setValueKeyE(game.getGameId(), statistics.getStringD(game.getGameId()) + 1);
                        }
                    } else {
                        statistics.setValueJ(statistics.getCountT() + 1);
                    }
                }
            }

            AdManager2 viewPagerAdContainer = adBanner;
        }
        // From here on, every later resume runs the ad and statistics block above.
        isSplashShowing = true;
        billingType = prefs.getInt("gameCenterBillingType", -1);
        boolean vipFirstResume = prefs.getBoolean("vipFirstResume", true);
        // Removing the message first keeps a single pending message 14 however often the fragment
        // resumes.
        handler.removeMessages(14);
        handler.sendEmptyMessage(14);
        // The delayed message 25 is skipped on a first start and when offline.
        if (!firstStart && hasNet) {
            handler.removeMessages(25);
            handler.sendEmptyMessageDelayed(25, 2000);
        }

        ((MainActivity) getActivity()).registerFragment(this);
        if (hotList != null && hotList.size() > 0) {
            // Iterating from the end means each removal does not shift the items still to be
            // visited. Tasks added while the fragment was not resumed are queued once and then
            // dropped.
            for (int i = hotList.size() - 1; i >= 0; i--) {
                DownloadTask task = hotList.get(i);
                DownloadHelper.queueDownload(context, 1, task);
                hotList.remove(task);
            }
        }
    }

    private long attachTime = 0;
    public List<DownloadTask> hotList = new ArrayList<DownloadTask>();


    @Override
    public void onStart() {
        Log.d("MainFragment", "onStart");
        super.onStart();
        if (adapter != null) {
            adapter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        long currentTime = System.currentTimeMillis();
        ModeHelper.reset();
        // Reports the time since the last onResume in whole seconds. For example, 90500 ms gives
        // 90.
        ModeHelper.recordDuration(context, 1, (currentTime - lastClickTime) / 1000);
        setLoading(false);
        isAdLoaded = false;
        // A menu entry still selected is animated back, and the selection is reset to -1 before
        // the fragment stops.
        if (AppConfig.currentIndex != -1) {
            animateMenuButton();
            AppConfig.currentIndex = -1;
            if (bottomBar2 != null) {
                bottomBar2.setShown(false);
            }
        }
        if (AppConfig.needRefresh) {
            AppConfig.needRefresh = false;
        }
        if (adapter != null) {
            IconAnimator am = adapter.getIconAnimation();
            if (am != null) {
                am.stop();
            }
            adapter.onStop();
        }
        Log.d("MainFragment", "onStop");
        canShowAds();
        AnimationManager animateManager = AnimationManager.getInstance();
        Log.d("MainFragment", "finishAnimation instance = " + animateManager);
        animateManager.finish();
        animateManager.clear();
        dismissMenuPopup();
        // Marks the main screen as stopped for code that reads the shared AppConfig flag.
        AppConfig.stopped = true;
    }

    public void dismissDialog2() {
        try {
            // The field is nulled after dismissal, and also after a failed dismissal, so a failed
            // dialog is not reused.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            Log.e("MainFragment", "dismissDialog()", e);
            loadingDialog = null;
        }
    }

    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            setupSplashUi();

        }
    };
    private boolean hasCreatedView = false;
    private int billingType = -1;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    private boolean isSplashShowing = false;
    private boolean isAdLoaded = false;

    private List<StreamChannelBean> streamChannels = new ArrayList<>();

}
