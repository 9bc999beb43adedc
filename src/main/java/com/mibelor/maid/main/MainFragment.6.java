package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.GameInfo;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AdBannerView;
import com.mibelor.maid.main.model.BillingHelper;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.HomeState;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.model.AdManager2;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.view.GuideView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 说明：分身主界面
 */
public class MainFragment extends Fragment
        implements View.OnClickListener, ActivityCallback, ShortcutCallback {
    private static final String TAG = "MainFragment";
    private DrawerLayout drawerLayout;
    private ScrollContainer mainScroller;
    private HomeState headerOne;
    private BillingHelper billingHelper;
    private HomeState footerContainer;
    private ImageView addButton, leftIcon;
    private DownloadController bannerView;
    private Button menuButton;
    private TextView titleView;
    private static int splashDelay = 4000;
    private int barOffset;
    private View rootView;
    private LinearLayout bottomBar, centerLayout;
    int loadCount = 0;
    private GridView gridView;
    private AppShortcutGridAdapter adapter;
    public SplashAdCallback splashCallback = new SplashAdCallback();
    private ImageView bannerImage;
    private AdManager2 adBanner;
    private SharedPreferences userPrefs;
    private String packageName = null;
    private Resources resources;
    private String[] tabTitles = new String[3];
    private BroadcastReceiver homeKeyReceiver;
    private Activity activity;
    private int enterAnim;
    private int exitAnim;
    public static List<ChannelInfo> gameList = new ArrayList();
    private static SettingStore statistics;
    private Context context;
    private boolean hasNet;
    public static int channelIndex = 0;
    private boolean baiduAdEnabled;
    private int adInitState = -1;
    private Dialog expireDialog;
    private int currentTab;
    private Dialog tipDialog = null;
    private boolean canShowPopup = true;
    public View contentView;
    public AppInfo selectedApp;
    public AppInfo pendingApp;
    View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Top bars are restored on click only while popups are blocked.
            if (!canShowPopup) {
                showTopBars();
            }
        }
    };

    private void onSwitchAccount() {
        if (userPrefs == null) {
            // Multi-process mode on Honeycomb and later, so writes from other processes of the app
            // are seen.
            userPrefs = context.getSharedPreferences("USERINFO",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS);
        }
        // The switch-account flag is read encrypted and cleared below only after ads and views are
        // rebuilt. Until then every call repeats the refresh.
        boolean switchAccount = UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs,
                "SWITCH_ACCOUNT");
        if (switchAccount) {
            boolean isVip = PayUtil.isPaid(context) || VipManager.isVipForced(
                    context) || VipManager.isPremium(context);
            if (!isVip && (adBanner != null)) {
                adBanner.destroyAds();
            }
            //更新userFragment的vip状态
            if (getActivity() instanceof MainActivity) {
                UserCenterFragment userCenterFragment = (UserCenterFragment) ((MainActivity) getActivity()).getUserFragment();
                userCenterFragment.refreshUserView();
            }
            //刷新ad
            initAds();

            initViews();
            // Clearing the flag makes later calls no-ops until another account switch sets it.
            UserInfoPrefs.getInstance().setSwitchAccount(context, false);
            if (isVip) {
                //切换账号是vip了，把之前的广告view设置为不可见
                if (adapter != null) {
                    // An empty offline list removes the ad entries from the grid for a VIP user.
                    ArrayList<AppInfo> adList = new ArrayList<AppInfo>();
                    adapter.setOffLineData(adList);
                    adapter.notifyDataSetChanged();
                }
                // getIdentifier returns 0 when the id is not found, hence the check for a positive
                // id.
                int cbId = resources.getIdentifier("cb", "id", packageName);
                if (cbId > 0) {
                    final AdBannerView adView = (AdBannerView) activity.findViewById(cbId);
                    if (adView != null) {
                        SharedPreferences msp = context.getSharedPreferences("adSwitcher",
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                                        ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        msp.edit().clear().commit();
                        adView.clearAd();

                        try {
                            Intent downloadIntent = new Intent(context.getPackageName()
                                    + ".action.downloadcomp");
                            downloadIntent.setPackage(context.getPackageName());
                            downloadIntent.setComponent(new ComponentName(context.getPackageName(),
                                    "com.mibelor.maid.hac15yh79ifgb"));
                            // Failures to start the service are ignored so the account switch
                            // still finishes.
                            context.startService(downloadIntent);
                        } catch (Exception ignored) {
                        }
                        Log.d(TAG, "cb isContainAD:" + adView.isContainAd());
                    }

                }
            } else {
                if (isAdAllowed() && (adapter != null)) {
                    List<AppInfo> adList = adapter.getOffLineDataCc();
                    if (adList != null && adList.size() > 0) {
                        // Removal goes through the iterator so the loop survives deleting from the
                        // list it walks.
                        Iterator<AppInfo> it = adList.iterator();
                        while (it.hasNext()) {
                            AppInfo app = it.next();
                            if (app.appType == -2) {
                                it.remove();
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                }
                if (!(PayUtil.isPaid(context) || VipManager.isVipForced(context) || VipManager.isPremium(
                        context))) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VersionManager.getInstance().reloadSettings();
                            Log.d(TAG, "hasNet = " + hasNet + ", openBaiduViewpager = " + baiduAdEnabled);
                            if (hasNet && baiduAdEnabled) {
                                // Resets the ad state to its initial value so the fetch starts
                                // over.
                                adInitState = -1;
                                Log.d(TAG, "fetBanner for switch account mAdState =" + adInitState);
                                // Removing pending message 36 first leaves at most one banner
                                // fetch queued.
                                handler.removeMessages(36);
                                handler.sendEmptyMessageDelayed(36, 100L);
                            }
                        }
                    }).start();
                }
                // Dialogs are initialised only on the non-VIP path.
                initDialogs();
            }
        }
    }

    private GuideView guideView;

    private void showGuide() {
        guideView = ((GuideView) rootView.findViewById(ResourceUtil.getViewId(context, "guide_layout")));
        guideView.setVisibility(View.VISIBLE);
        final Bitmap guideArrows = BitmapFactory.decodeResource(getResources(),
                ResourceUtil.getDrawableId(context, "guide_arrow"));
        if (gridView != null) {
            int index = adapter.getItemViewStartIndexByType(1);
            List<GameInfo> gameList = AppShortcutGridAdapter.recommNum;

            String gameName = ResourceUtil.getString(context, "wx");
            // Falls back to the wx string when the recommended list is empty.
            if ((gameList != null) && (gameList.size() > 0)) {
                gameName = gameList.get(index).getName();
            }
            final View gameAppView = gridView.getChildAt(0);
            Log.d(TAG, "run: index=" + index);
            String addAndStart = String.format(
                    ResourceUtil.getString(context, "add_and_start_multi_app"), gameName);
            GuideView.Builder firstCircle = new GuideView.Builder(context)
                    .setTarget(gameAppView, 0)
                    .setArrow(guideArrows, 101).setDirection(2).setText(addAndStart).setTextSize(11)
                    .setOnCircleClickListener(new GuideView.OnCircleClickListener() {

                        @Override
                        public void onCircleClick() {
                            Log.d(TAG, "onCircleClick: Start");
                            // The flag is set before the click so the adapter's click handling
                            // sees it.
                            AppShortcutGridAdapter.flagAddAndStart = true;
                            gameAppView.performClick();
                            hideGuide();
                        }
                    });
            guideView.addGuide(firstCircle);
        }
        String addMore = ResourceUtil.getString(context, "add_more_multi_app");
        // The second circle wraps the add button with 5 dp of padding.
        GuideView.Builder secondCircle = new GuideView.Builder(context)
                .setTarget(addButton, DensityUtil.dip2px(context, 5.0F))
                .setArrow(guideArrows, -1).setDirection(0).setText(addMore).setTextSize(11)
                .setOnCircleClickListener(new GuideView.OnCircleClickListener() {

                    @Override
                    public void onCircleClick() {
                        Log.d(TAG, "onCircleClick: add");
                        addButton.performClick();
                        hideGuide();
                    }
                });
        guideView.addGuide(secondCircle);
        // Tapping anywhere outside the circles also dismisses the guide.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                hideGuide();
            }
        });
        guideView.invalidate();
    }

    /**
     * Only valid after showGuide has looked up guideView.
     */
    private void hideGuide() {
        guideView.setVisibility(View.GONE);
    }

    private void checkFreeTime() {
        SharedPreferences freePayPrefs = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int lastCheckFreePayTime = freePayPrefs.getInt("check_free_time", 0);
        int freeTime = freePayPrefs.getInt("free_time", 0);
        int checkFreePayTime = currentTime - lastCheckFreePayTime;
        Log.d(TAG, "checkFreeTimeOut:" + checkFreePayTime);
        boolean isPaid = PayUtil.isPaidOrLegacy(context);
        boolean bRemainedFreePayTime = PayUtil.checkFreePayQuick(context);
        SharedPreferences lockAppPrefs = context.getSharedPreferences("lock_app",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        String lockPackage = lockAppPrefs.getString("lock_app_package", "");
        // An unpaid user with no free time left loses the locked app package.
        if (!isPaid && !bRemainedFreePayTime && !TextUtils.isEmpty(lockPackage)) {
            lockAppPrefs.edit().putString("lock_app_package", "").commit();
        }
        // Rechecks the free trial at most once per 24 hours (86400 seconds). Times are epoch
        // seconds stored as int. The absolute value makes a clock set backwards also trigger a
        // recheck. Example: last check 1000, now 87400, difference 86400, so it runs. With no
        // stored check the difference is the whole epoch time, so the first call always runs.
        if (!isPaid && bRemainedFreePayTime && (Math.abs(checkFreePayTime) >= 24 * 60 * 60)) {
            final SharedPreferences.Editor editor = freePayPrefs.edit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reads entries 0, 1 and 2 as switch, default free time and change type. A
                        // null entry fails on unboxing and is swallowed by the catch below.
                        List<Integer> inf = ShareUtil.getInstance().queryFreeTrialDefault(context);
                        if (inf != null && inf.size() > 0) {
                            Integer switcher = inf.get(0);
                            Integer freeTimeDefault = inf.get(1);
                            Integer changeType = inf.get(2);
                            if (switcher != 0 && freeTimeDefault > 0) {
                                // Change type 2 returns before check_free_time is updated, so the
                                // next call queries again instead of waiting 24 hours.
                                if (changeType == 2) {
                                    editor.putInt("free_time_change", Integer.MAX_VALUE)
                                            .commit();
                                    context.getSharedPreferences("lock_app",
                                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                                                    : Context.MODE_MULTI_PROCESS).edit()
                                            .putString("lock_app_package", "").commit();
                                    return;
                                }
                                if (changeType == 1) {
                                    editor.putInt("free_time_change", 0).commit();
                                }
                                // freeTime was read before the thread started. If a free time was
                                // already granted, the new default goes to free_time_change;
                                // otherwise it becomes free_time.
                                if (freeTime > 0) {
                                    Log.d(TAG, "free_time_change:" + freeTimeDefault);
                                    editor.putInt("free_time_change", freeTimeDefault)
                                            .commit();
                                } else {
                                    editor.putInt("free_time", freeTimeDefault).commit();
                                }
                                int time = (int) (System.currentTimeMillis() / 1000);
                                editor.putInt("check_free_time", time).commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void refreshBanner() {
        // The start count is incremented on every call; the upload is sent only when counting is
        // enabled.
        statistics.addStartCount();
        boolean isEnableCount = statistics.isCountEnabled();
        if (isEnableCount) {
            PrefsStore.getInstance(context).putBoolean("isStartCount", true);
            Log.e("deng", "start count");
            try {
                //启动,上传启动统计数据
                Intent uploadIntent = new Intent(context, UploadService.class);
                uploadIntent.setAction("com.galtenor.kxqp.action.upload");
                // A failure to start the upload service is ignored.
                context.startService(uploadIntent);
            } catch (Exception e) {
            }
        }
    }

    private void loadInitialApps() {
        adapter.addList(InitialData.getInstance(activity).getAppsForUid(-1, 0));
        // Badge counts are refreshed before the adapter redraws.
        refreshBadgeCounts();
        adapter.notifyData();
    }

    private void initAnalytics() {
        try {
            if (context != null) {
                // One receiver instance is kept so stopDataController can unregister exactly what
                // was registered.
                if (homeKeyReceiver == null) {
                    homeKeyReceiver = new HomeKeyReceiver();
                }
                IntentFilter homeKeyFilter = new IntentFilter();
                homeKeyFilter
                        .addAction(context.getPackageName() + ".homekey.stream.refresh");
                homeKeyFilter
                        .addAction(context.getPackageName() + ".homekey.pressed");
                // Registered on the application context, so it outlives this fragment's activity
                // until stopDataController runs.
                context.getApplicationContext()
                        .registerReceiver(homeKeyReceiver, homeKeyFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopDataController() {
        try {
            if (context != null && homeKeyReceiver != null) {
                // Must use the same application context used for registering.
                context.getApplicationContext()
                        .unregisterReceiver(homeKeyReceiver);
                // Nulling the field turns a second call into a no-op instead of an unregister of
                // an unknown receiver.
                homeKeyReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getGameCount(int type, String channel) {
        try {
            byte[] configArray = PluginManager.getInstance().getConfigData();
            if (configArray != null) {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(configArray, 0, configArray.length);
                parcel.setDataPosition(0);
                // The config parcel is an int flag, where 1 means valid, followed by a SparseArray
                // keyed by type, holding maps from channel to count.
                boolean success = 1 == parcel.readInt();
                if (success) {
                    SparseArray<HashMap<String, Integer>> array = parcel.readSparseArray(
                            PluginManager.class.getClassLoader());
                    // A missing type, a missing channel, a flag other than 1, null data or any
                    // exception all yield 0.
                    HashMap<String, Integer> map = array.get(type);
                    if (map == null) {
                        parcel.recycle();
                        return 0;
                    }
                    Integer value = map.get(channel);
                    if (value == null) {
                        parcel.recycle();
                        return 0;
                    } else {
                        int count = value.intValue();
                        parcel.recycle();
                        return count;
                    }
                } else {
                    parcel.recycle();
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    private void moveTopBars(float y) {
        float y2 = Math.abs(y);
        // Header and billing bars move in proportion to the footer. Example: footer range 200,
        // header range 100, y 40 moves the header 20.
        float headerDistance = headerOne.getNeedMoveHeight() * y2
                / footerContainer.getNeedMoveHeight();

        float ccDistance = billingHelper.getNeedMoveHeight() * y2
                / footerContainer.getNeedMoveHeight();

        // A positive y moves the bars up, only while canShowPopup is set and not every header is
        // ready. Zero or negative y moves them down unless all headers are empty.
        if (y > 0) {
            if (!canShowPopup) {
                return;
            }
            if (!isAllHeadersReady()) {
                headerOne.moveUp(headerDistance);
                billingHelper.moveUp(ccDistance);
                footerContainer.moveUp(y2);
            }
        } else if (!isAllHeadersEmpty()) {
            headerOne.moveDown(headerDistance);
            billingHelper.moveDown(ccDistance);
            footerContainer.moveDown(y2);
        }
    }

    class DayRefreshTask implements Runnable {
        @Override
        public void run() {
            // Posts message 1 to the handler, moving the refresh to the handler's thread.
            handler.sendEmptyMessage(1);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The stream refresh action is registered as well but ignored here; only the home
                // key press is handled.
                if (action.equals(context.getPackageName() + ".homekey.pressed")) {
                    onHomeKeyPressed();
                }
            }
        }
    }

    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    private void handleExpiration(int leftDay, SharedPreferences sp) {
        if (sp == null) {
            return;
        }
        // The old dialog is dismissed before the field is replaced, so two expiry dialogs never
        // stack.
        if (expireDialog != null && expireDialog.isShowing()) {
            expireDialog.dismiss();
        }
        String notCare = ResourceUtil.getString(context, "not_care");
        String toPay = ResourceUtil.getString(context, "to_pay");
        String userId = UserInfoPrefs.getInstance().getUserId(context);
        SharedPreferences.Editor editor = null;
        // 0 days left shows the expired dialog and stores 2. 1 to 3 days shows the countdown and
        // stores 1. Any other value stores nothing.
        switch (leftDay) {
            case 0:
                String vipDue = ResourceUtil.getString(context, "vip_has_due_time");
                expireDialog = ConfirmDialogHelper.createDialog(context, vipDue, false, notCare, toPay,
                        new ConfirmDialogHelper.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.d(TAG, "点击了忽略");
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.d(TAG, "点击了续费");
                                Intent intent = new Intent(context, VipPayActivity.class);
                                startActivity(intent);
                            }
                        });
                if (expireDialog != null) {
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    expireDialog.setCancelable(false);
                }
                if (expireDialog != null && !expireDialog.isShowing()) {
                    expireDialog.show();
                }
                // The flag key is prefixed with the user id, so each account keeps its own expiry
                // state.
                editor = sp.edit().putInt(userId + "HASEXPIRATION", 2);
                break;
            case 1:
            case 2:
            case 3:
                String toNoVip = ResourceUtil.getString(context, "to_no_vip");
                String dueStr = String.format(toNoVip, leftDay);
                expireDialog = ConfirmDialogHelper.createDialog(context, dueStr, false, notCare, toPay,
                        new ConfirmDialogHelper.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.d(TAG, "点击了忽略");
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.d(TAG, "点击了续费");
                                Intent intent = new Intent(context, VipPayActivity.class);
                                startActivity(intent);
                            }
                        });
                if (expireDialog != null) {
                    expireDialog.setCancelable(false);
                }
                if (expireDialog != null && !expireDialog.isShowing()) {
                    expireDialog.show();
                }
                editor = sp.edit().putInt(userId + "HASEXPIRATION", 1);
                break;
            default:
                Log.d(TAG, "剩余时间 = " + leftDay);
                break;
        }
        if (editor != null) {
            editor.apply();
        }
    }

    private void layoutBars(final int scrollY, final boolean animate) {
        // Despite its name, isPaid is true only for unpaid, non-premium users when the install
        // dialog should show. Bars are laid out only for them and only with a network.
        boolean isPaid = ShareUtil.getInstance().shouldShowInstallDialog(context) && !PayUtil.isPaidOrLegacy(context)
                && !VipManager.isPremium(context);
        if (!isPaid) {
            return;
        } else if (!hasNet) {
            return;
        }
        int top;
        if (centerLayout != null) {
            // Example: center height 600 and currentTab 100 give top 500. With scrollY 0 the
            // billing bar stops at 0 and 500 and moves 500. The footer with barOffset 50 stops at
            // 50 and 500 and moves 450.
            top = centerLayout.getHeight() - currentTab;
            Log.v(TAG, "mLlCenter.getHeight()>>>" + centerLayout.getHeight()
                    + ",scrollY>>" + scrollY);
        } else {
            top = 0;
        }

        if (billingHelper != null) {
            billingHelper.reversed = false;
            if (scrollY == 0) {
                if (animate) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) billingHelper.getLayoutParams();
                    layoutParams.topMargin = 0;
                    billingHelper.setLayoutParams(layoutParams);
                    billingHelper.moveTo(top);
                }
                billingHelper.setShowStopMarginTop(0);
                billingHelper.setHideStopMarginTop(top);
                billingHelper.setNeedMoveHeight(top);
            } else {
                int expectedShowStopMarginTop = scrollY;
                int expectedHideStopMarginTop = 0;
                billingHelper.setShowStopMarginTop(expectedShowStopMarginTop);
                billingHelper.setHideStopMarginTop(top - expectedHideStopMarginTop);
                final int cc_need_move_height = (top - expectedHideStopMarginTop)
                        - expectedShowStopMarginTop;

                // Example: top 500 and scrollY 520 give -20. The bar is flagged reversed and the
                // move height stored as the positive 20.
                if (cc_need_move_height < 0) {
                    billingHelper.reversed = true;
                    billingHelper.setNeedMoveHeight(expectedShowStopMarginTop
                            - (top - expectedHideStopMarginTop));
                } else {
                    billingHelper.reversed = false;
                    billingHelper.setNeedMoveHeight(cc_need_move_height);
                }
            }
        }
        if (footerContainer != null) {
            footerContainer.reversed = false;
            if (scrollY == 0) {
                if (animate) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) footerContainer.getLayoutParams();
                    layoutParams.topMargin = 0;
                    footerContainer.setLayoutParams(layoutParams);
                    footerContainer.moveTo(top);
                }
                footerContainer.setShowStopMarginTop(barOffset);
                footerContainer.setHideStopMarginTop(top);
                footerContainer.setNeedMoveHeight(top - barOffset);
            } else {
                int expectedShowStopMarginTop = barOffset + scrollY;
                int expectedHideStopMarginTop = 0;
                footerContainer.setShowStopMarginTop(expectedShowStopMarginTop);
                footerContainer.setHideStopMarginTop(top - expectedHideStopMarginTop);
                final int footerNeedMoveHeight = (top
                        - expectedHideStopMarginTop)
                        - expectedShowStopMarginTop;


                if (footerNeedMoveHeight < 0) {
                    footerContainer.reversed = true;
                    footerContainer
                            .setNeedMoveHeight(expectedShowStopMarginTop
                                    - (top - expectedHideStopMarginTop));
                } else {
                    footerContainer.reversed = false;
                    footerContainer.setNeedMoveHeight(footerNeedMoveHeight);
                }
            }
        }
    }

    private void startActivityIfPossible(Context context, Class cls) {
        // A null context or class is ignored.
        if (context == null || cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        launchIntent(intent);
    }

    private void launchIntent(Intent intent) {
        launchForResult(intent, true);
    }

    /**
     * Uses startActivity, so no result is delivered. The transition must follow startActivity
     * directly to apply to this launch.
     */
    private void launchForResult(Intent intent, boolean closeParent) {
        if (intent == null) {
            return;
        }
        startActivity(intent);
        if (closeParent) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
