package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.ChannelViewPager;
import com.mibelor.maid.main.model.AdManager2;
import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.model.AppActionListener;
import com.mibelor.maid.main.model.AppUtils;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.ChannelTabStrip;
import com.mibelor.maid.main.model.StreamListView;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, MainPageCallback, AppStateCallback {
    private static final String TAG = "MainFragment";
    private boolean hasUnseenAbout = false;
    public static int currentIndex;
    public static int currentIndex2 = -1;
    public static boolean isUserChannelListChanged = false;

    Dialog dialog;
    private BroadcastReceiver networkReceiver;

    private Activity activity;
    private Context context;

    boolean firstLoad = true;
    public List<DownloadTask> activityIconApps = new ArrayList<>();
    public List<DownloadTask> hotList = new ArrayList<>();
    public static List<ChannelInfo> gameList = new ArrayList<>();

    private AppShortcutGridAdapter adapter;

    private Resources resources;
    private String packageName = null;
    private RelativeLayout adContainer;
    private ImageView bannerImage;
    private StreamListView channelHeader;
    private ChannelTabStrip channelTabStrip;
    private LinearLayout navLayout;
    private LinearLayout headerLayout;
    private LinearLayout adViewLayout;
    private ImageView iconLeft, iconRight;
    private TextView countdownText;
    private AdManager2 adBanner;
    private View rootView;
    public View contentView;
    public AppInfo currentApp;
    public AppInfo targetApp;
    public SplashCallback splashCallback = new SplashCallback();
    int lastIndex = -1;
    int offset = 0;
    boolean hasLoaded = false;

    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "showMainRunnable");
            MainFragment.this.showMain();
        }
    };

    private ImageView closeImage, menuIcon, leftIcon;
    private int enterAnim, exitAnim;
    private DrawerLayout drawerLayout;
    private Button menuButton;
    private ScrollContainer mainScroller;
    private SharedPreferences configPrefs;
    private SharedPreferences firstRunPreferences;
    private SharedPreferences userPrefs;
    private int currentPage = 0;
    private static SettingStore statistics;
    private ChannelViewPager viewPager;
    private FragmentPagerAdapterX pagerAdapter;
    private List<StreamChannelBean> streamChannels = new ArrayList<>();
    private String channelName;

    private void initMenuViews() {

        int mainScrollerId = resources.getIdentifier("main_scroller", "id", packageName);
        if (mainScrollerId > 0) {
            mainScroller = (ScrollContainer) activity.findViewById(mainScrollerId);
        }

        int menu_content_id = resources.getIdentifier("ib_menuorcontent", "id", packageName);
        if (menu_content_id > 0) {
            menuButton = (Button) activity.findViewById(menu_content_id);
            if (menuButton != null) {
                String drawableName = "icn_more";
                if (GlobalConfig.isStyle7(context.getApplicationContext())) {
                    drawableName = "dr_" + drawableName + "_blue";
                }
                final int id = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
                Drawable drawable = null;
                if (id > 0) {
                    drawable = resources.getDrawable(id);
                }

                BackgroundHelper.setBackground(menuButton, drawable);

                menuButton.setOnClickListener(new ImportTask());

                registerChannelReceiver();
            }
        }

        int iv_iconId = ResourceUtil.getResId(context, "iv_icon");

        Log.d(TAG, "iv_iconId:_" + iv_iconId);
        if (iv_iconId != 0 && rootView != null) {
            closeImage = (ImageView) activity.findViewById(iv_iconId);
            closeImage.setTag("mIv_icon");
            closeImage.setOnClickListener(new ImportTask());
        }

        int notification_imgId = ResourceUtil.getResId(context, "notification_img");
        if (notification_imgId != 0) {
            menuIcon = (ImageView) activity.findViewById(notification_imgId);
        }

        if (!ShareUtil.getInstance().canShowFreeTrial(context)) {
            if (closeImage != null)
                closeImage.setVisibility(View.VISIBLE);
            if (menuButton != null)
                menuButton.setVisibility(View.GONE);
        } else {
            if (closeImage != null)
                closeImage.setVisibility(View.GONE);
            if (menuButton != null)
                menuButton.setVisibility(View.VISIBLE);
        }

        int ib_lock = resources.getIdentifier("ib_lock", "id", packageName);
        if (ib_lock > 0) {
            leftIcon = ((ImageView) activity.findViewById(ib_lock));
            if (leftIcon != null) {
                boolean isPaidOrLegacyOrVip = PayUtil.isPaidOrLegacy(context) || VipManager.isPremium(context);
                int leftIconId = 0;
                boolean isFreePayQuick = PayUtil.checkFreePayQuick(context);
                if (!isPaidOrLegacyOrVip && !isFreePayQuick) {
                    if (ShareUtil.getInstance().isMultiFreeTrial(context)) {
                        leftIconId = resources.getIdentifier("icon_vip", "drawable", context.getPackageName());
                    } else {
                        leftIcon.setVisibility(View.GONE);
                    }
                } else {
                    // looked up but not used, so the icon stays hidden below
                    resources.getIdentifier("title_switch", "drawable", context.getPackageName());
                }
                if (leftIconId > 0) {
                    Drawable lingshiDrawable = resources.getDrawable(leftIconId);
                    leftIcon.setVisibility(View.VISIBLE);
                    leftIcon.setImageDrawable(lingshiDrawable);
                    boolean isSwitchOn = AppUtils.isSwitchOn(context);
                    leftIcon.setSelected(isSwitchOn);
                    leftIcon.setOnClickListener(new ImportTask());
                } else {
                    leftIcon.setVisibility(View.GONE);
                }
            }
        }

        int m_menuId = resources.getIdentifier("m_menu", "id", packageName);
        if (m_menuId > 0) {
            bannerImage = (ImageView) activity.findViewById(m_menuId);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked(context)) return;
                    if (drawerLayout.g(Gravity.START)) {
                        drawerLayout.f(Gravity.START);
                    } else {
                        drawerLayout.e(Gravity.START);
                    }
                }
            });
        }
    }

    private void initNewsAndVipViews() {
        int marginTop = getFirstChannelId() - DensityUtil.dpToPx(context, 28.0F);
        int adc_wd = marginTop / (2 + 1);
        int adc_wd_l = getFirstChannelId() - DensityUtil.dpToPx(context, 24.0F) - adc_wd;
        adViewLayout = (LinearLayout) findViewByName("ll_main_adView");

        headerLayout = (LinearLayout) findViewByName("ll_main_news");
        headerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showHideNewsDialog(context);
                return false;
            }
        });
        setLayoutSize(headerLayout, adc_wd_l, adc_wd);
        bindClickTag(headerLayout, 1);

        navLayout = (LinearLayout) findViewByName("ll_main_vip");
        setLayoutSize(navLayout, adc_wd, adc_wd);
        bindClickTag(navLayout, 6);

        iconLeft = (ImageView) findViewByName("m_search");
        bindClickTag(iconLeft, 7);

        iconRight = (ImageView) findViewByName("m_share");
        bindClickTag(iconRight, 8);

        countdownText = (TextView) findViewByName("tv_main_vip");
        if (PayUtil.isPaidOrLegacy(context) || VipManager.isPremium(context)) {
            int showNews = configPrefs.getInt("news", 1);
            if (showNews == 1) {
                countdownText.setText("我的VIP");
                navLayout.setTag(9);
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        } else {
            adViewLayout.setVisibility(View.VISIBLE);
            countdownText.setText("开通VIP");
            navLayout.setTag(6);
        }
        enterAnim = resources.getIdentifier("slide_left_in", "anim", packageName);
        exitAnim = resources.getIdentifier("slide_left_out", "anim", packageName);
    }

    private void registerChannelReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("HaveNewVersion");
        filter.addAction(context.getPackageName() + ".action.requestinfo");
        filter.addAction(context.getPackageName() + ".action.htcbanner");
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("HaveNewVersion")) {
                    String msg = intent.getStringExtra("msg");
                    String from = intent.getStringExtra("from");
                    String isShowDialog = intent.getStringExtra("showDialog");

                    if (!msg.equals("msg")) {
                        return;
                    }

                    if (menuIcon == null) return;

                    if (TextUtils.equals(from, "about")) {//如果进的是检查更新

                        menuIcon.setVisibility(View.VISIBLE);
                        hasUnseenAbout = true;
                        PrefsStore.get(context).remove("isSeeAbout");
                        PrefsStore.get(context).remove("seeVn");
                    } else if (TextUtils.equals(from, "main") && (TextUtils.equals(isShowDialog, "1") || TextUtils.equals(isShowDialog, "2") || TextUtils.equals(isShowDialog, "3"))) {
                        if (TextUtils.equals(PrefsStore.get(context).getString("seeVn", ""), channelName)) {
                            menuIcon.setVisibility(View.GONE);
                        } else {
                            menuIcon.setVisibility(View.VISIBLE);
                            hasUnseenAbout = true;
                            PrefsStore.get(context).remove("isSeeAbout");
                            PrefsStore.get(context).remove("seeVn");
                        }
                    } else {
                        menuIcon.setVisibility(View.GONE);
                    }
                } else if (intent.getAction().equals(context.getPackageName() + ".action.requestinfo")) {
                    Thread mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder sb = new StringBuilder();
                            String parms = intent.getStringExtra("request_parms");
                            Log.v(TAG, "parms:" + parms);
                            if (parms != null) {
                                String[] split = parms.split(",");
                                if (split != null && split.length > 0) {
                                    VersionManager manager = VersionManager.getInstance();
                                    manager.init(context);
                                    ApkInfoHelper.getInstance().initPlugin(context);
                                    for (int i = 0; i < split.length; i++) {
                                        if (i > 0) {
                                            sb.append("&");
                                        }
                                        String parm = split[i];
                                        if (TextUtils.isEmpty(parm)) {
                                            continue;
                                        }
                                        String result = "";
                                        if (parm.equals("chid")) {
                                            int chid = VersionUtil.getChid(context);
                                            result = parm + "=" + chid;
                                        } else if (parm.equals("subchid")) {
                                            int subchid = VersionUtil.getSubChid(context);
                                            result = parm + "=" + subchid;
                                        } else if (parm.equals("sdkver")) {
                                            int sdkVer = VersionUtil.getSdkVersion(context);
                                            result = parm + "=" + sdkVer;
                                        } else if (parm.equals("apkver")) {
                                            int vc = VersionUtil.getVersionCode(context);
                                            result = parm + "=" + vc;
                                        } else if (parm.equals("vn")) {
                                            String vn = VersionUtil.getVersionName(context);
                                            result = parm + "=" + vn;
                                        } else if (parm.equals("compver")) {
                                            int compVer = VersionUtil.getCompVer(context);
                                            result = parm + "=" + compVer;
                                        } else if (parm.equals("mainver")) {
                                            String mainVersion = VersionUtil.getMainVersion(context);
                                            result = parm + "=" + mainVersion;
                                        } else if (parm.equals("pkg")) {
                                            String packageName = context.getPackageName();
                                            result = parm + "=" + packageName;
                                        } else if (parm.equals("vc")) {
                                            int versionCode = VersionUtil.getVersionCode(context);
                                            result = parm + "=" + versionCode;
                                        } else if (parm.equals("uid")) {
                                            String userId = manager.getUserId();
                                            result = parm + "=" + userId;
                                        } else if (parm.equals("inslist")) {
                                            String userAppPackages = VersionManager.getUserAppPackages(context);
                                            result = parm + "=" + userAppPackages;
                                        } else if (parm.equals("imei")) {
                                            String imeiResult = DeviceIdUtils.getImei(context);
                                            result = parm + "=" + ((imeiResult == null) ? "" : imeiResult);
                                        } else if (parm.equals("imsi")) {
                                            String imsiResult = DeviceIdUtils.getImsi(context);
                                            result = parm + "=" + ((imsiResult == null) ? "" : imsiResult);
                                        }
                                        sb.append(result);
                                    }
                                }
                            }
                            Log.v(TAG, "receive:" + sb.toString());
                            Intent intentSendInfo = new Intent(context.getPackageName() + ".action.receiveinfo");
                            intentSendInfo.setPackage(context.getPackageName());
                            intentSendInfo.putExtra("receive_parms", sb.toString());//回传数据
                            intentSendInfo.putExtra("request_parms", parms);
                            context.sendBroadcast(intentSendInfo);
                        }
                    });
                    mThread.start();
                } else if (intent.getAction().equals(context.getPackageName() + ".action.htcbanner")) {
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing() || adBanner == null) return;
                    AdTracker mAdBean = new AdTracker(context);
                    mAdBean.setUrl(intent.getStringExtra("url"));
                    mAdBean.setPos(intent.getIntExtra("pos", -1));
                    mAdBean.setName(intent.getStringExtra("name"));
                    mAdBean.setAd_source(3);
                    mAdBean.setIcon(intent.getStringExtra("ic"));
                    mAdBean.setAd_flag_upload(intent.getIntExtra("flag", -1));
                    mAdBean.setAd_bid(intent.getStringExtra("bid"));
                    mAdBean.resolvedUrl = mAdBean.resolveUrl(context);
                    Log.v(TAG, "onReceive\thtcbanner_pos: " + mAdBean.getPos());
                    if (mAdBean.getPos() != -1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adBanner.addBanner(mAdBean);
                            }
                        }, 300);
                    }
                }
            }
        };
        context.registerReceiver(networkReceiver, filter);
    }

    private void checkPermissions() {
        if ((!PayUtil.isPaidOrLegacy(context) && !VipManager.isPremium(context))) {
            if (isUserChannelListChanged) {
                if (viewPager != null && gameList != null && gameList.size() > 0) {
                    Log.v(TAG, "isUserChannelListChanged>>>>" + isUserChannelListChanged);
                    updateChannelFragments();
                    pagerAdapter = new FragmentPagerAdapterX(getChildFragmentManager(), streamChannels);
                    viewPager.setAdapter(pagerAdapter);
                    channelTabStrip.setViewPager(viewPager, gameList, 1);
                    isUserChannelListChanged = false;
                }
            }
            if (viewPager != null) {
                currentPage = viewPager.getCurrentItem();
                if (currentPage != currentIndex2 && currentIndex2 != -1) {
                    viewPager.setCurrentItem(currentIndex2);
                    currentIndex2 = -1;
                }
            }
        }
        if (channelHeader != null && channelHeader.getVisibility() == View.GONE) {
            if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
                setLoading(true);
            }
        }
    }

    private void recordFirstRunStats() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (firstRunPreferences != null) {
                    Boolean first = firstRunPreferences.getBoolean("mainFragmentFirstIn", true);
                    if (first) {
                        firstRunPreferences.edit().putBoolean("mainFragmentFirstIn", false).commit();
                        firstRunPreferences.edit().putLong("mainFragmentFirstTime", System.currentTimeMillis()).commit();
                        firstRunPreferences.edit().putBoolean("uploadDoubleAppCount", true).commit();
                        List appInfoList;
                        if (adapter != null) {
                            appInfoList = adapter.getAppInfoList();
                            if (appInfoList != null) {
                                statistics.setValueP(appInfoList.size());
                            }
                        }
                    }
                    boolean pluginLoad = ApkInfoHelper.isPluginLoaded();// 游戏插件是否加载完成
                    if (pluginLoad && firstRunPreferences.getBoolean("isPtLoaded", true)) {
                        firstRunPreferences.edit().putBoolean("isPtLoaded", false).commit();

                        List appInfoList;
                        List<Integer> list = PluginManager.getInstance().getPluginIds();
                        if (adapter != null) {
                            appInfoList = adapter.getAppInfoList();
                            if (list != null && list.size() >= 0) {
                                if (appInfoList != null && appInfoList.size() == 0) {
                                    statistics.setValueQ(list.size() - 1);
                                } else {
                                    statistics.setValueQ(list.size());
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private boolean hideMenuIconIfSeen() {
        Boolean isSeeAbout = PrefsStore.get(context).getBoolean("isSeeAbout", false);
        Boolean isLogin = UserInfoPrefs.getInstance().isLoggedIn(context);
        String token = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.TOKEN);

        if (hasUnseenAbout && !isSeeAbout
                || menuIcon == null
                || (isLogin && TextUtils.isEmpty(token))) {
            return false;
        }

        menuIcon.setVisibility(View.GONE);
        return true;
    }

    public interface Marker {
    }

    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                onHomeKeyPressed();
            }
        }
    }

    private class AppActionHandler implements AppActionListener {

        @Override
        public void onAppSelected(AppInfo av) {
            startInstall(av, av.getUid());
        }
    }
}
