package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.ChannelViewPager;
import com.mibelor.maid.main.model.AdManager2;
import com.mibelor.maid.main.model.AppActionListener;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.StreamListView;
import com.mibelor.maid.main.model.FolderStore;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.NativeListAd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, PageCallback, DataCallback {

    private static int splashDelay = 4000;

    private static final String TAG = "MainFragment";

    private Resources resources;
    private String packageName = null;
    private View rootView;
    private DownloadController bannerView;
    private LinearLayout bottomBar;
    private static boolean firstStart;

    private ChannelViewPager viewPager;
    private ScrollContainer mainScroller;
    private StreamListView channelHeader;
    private GridPagerAdapter bottomBar2;
    private FragmentPagerAdapterX pagerAdapter;
    private AdManager2 adBanner;
    private AppShortcutGridAdapter adapter;
    private GridView gridView;
    private boolean destroyed;
    private boolean canShowPopup = true;
    boolean interstitialEnabled;
    private boolean baiduAdEnabled;
    private Dialog loadingDialog;
    private boolean edgeReleased;
    public View contentView;
    private Activity activity;
    public AppInfo selectedApp;
    private SharedPreferences adPrefs;
    private boolean fastAdLoad;
    private SharedPreferences adTimePrefs;
    public static int channelIndex;
    public static boolean needRefresh;
    public static List<ChannelInfo> gameList = new ArrayList<ChannelInfo>();
    public static boolean isUserChannelListChanged = false;
    protected int currentIndex;
    private int currentPage = 0;
    public SplashAdCallback splashCallback = new SplashAdCallback();
    int loadCount = 0;

    private Context context;
    int displayStyle = -1;
    public static int currentIndex2 = -1;
    private static long fadeDuration = 400;
    ArrayList<AppInfo> appItems = new ArrayList<AppInfo>();
    ArrayList<NativeListAd> nativeAds = new ArrayList<NativeListAd>();
    private Button menuButton;
    private TextView titleView;
    private RelativeLayout adContainer;
    private int scrollDistance = 150;
    private int columnCount = 2;
    private SharedPreferences configPrefs;
    private boolean netSpeedChecked = false;

    // 是否展示广告
    private int newsSwitch = 0;

    private boolean isAdAllowed() {
        // MODE_MULTI_PROCESS on Honeycomb and later makes the file be re-read, so values written
        // by other processes are seen.
        SharedPreferences sp2 = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String nandchannel = sp2.getString("jrttNewsAndChannels", "");
        if (!TextUtils.isEmpty(nandchannel)){
            try {
                JSONObject jsonObject = new JSONObject(nandchannel);
                JSONArray sadConfig = jsonObject.optJSONArray("switch");
                if (null != sadConfig && sadConfig.length()>0){
                    for (int i=0;i<sadConfig.length();i++){
                        JSONObject object = (JSONObject) sadConfig.get(i);
                        // Only the last entry of the array decides the value. If the pref is
                        // empty, the value from the previous call is kept.
                        newsSwitch = object.optInt("iconnews");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A switch value of 1 always disables ads. Otherwise the install-dialog check must pass
        // and the user must be neither paid nor premium.
        return newsSwitch==1?false:ShareUtil.getInstance().shouldShowInstallDialog(context)
                && !PayUtil.isPaidOrLegacy(context) && !VipManager.isPremium(context);
    }

    /**
     * Returns -1 when either value is empty or "0", or when the result is negative. A non-numeric
     * value throws from parseLong.
     */
    private int calcDaysLeft(String refer, String expire) throws Exception {
        Log.d(TAG, "current = " + refer + "  endTime = " + expire);
        if (!TextUtils.isEmpty(refer) && !TextUtils.isEmpty(expire) && !refer.equals("0") && !expire.equals("0")) {
            long deadline = Long.parseLong(refer);
            long currentTime = Long.parseLong(expire);
            // The difference is divided by 86400, so both values are seconds. For example, 90000 s
            // gives 1.04, which rounds up to 2 days.
            double timeSecond = 1.0 * (currentTime - deadline) / (3600 * 24);
            int days = (int) Math.ceil(timeSecond);
            if (days < 0) {
                Log.d(TAG, "参数有问题");
            } else {
                return days;
            }
        } else {
            Log.d(TAG, "参数有问题");
        }
        return -1;
    }

    private class AppActionHandler implements AppActionListener {

        @Override
        public void onAppSelected(AppInfo item) {
            startInstall(item, item.getUid());
        }

    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the package-prefixed home-key action triggers the callback, and a null action
            // is ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                MainFragment.this.onHomeKeyPressed();
            }
        }

    }

    /**
     * Each step moves the top bars by scrollDistance and reposts itself, delayed by columnCount
     * ms, until the target state is reached. Only upward scrolling is blocked by canShowPopup.
     */
    private void scheduleScroll(float speed) {
        if (speed > 0) {
            //向上滚动
            if (!canShowPopup) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveTopBars(scrollDistance);
                    if (isAllHeadersReady()) {
                        if (edgeReleased) {
                            showListView();
                            // The flag is cleared so the list is shown only once per release.
                            edgeReleased = false;
                        }
                        channelHeader.smoothScrollToPosition(0);
                    } else {
                        // Passing the positive distance keeps the repost in the upward branch
                        // until all headers are ready.
                        scheduleScroll(scrollDistance);
                    }
                }
            }, columnCount);

        } else {
            //向下滚动
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveTopBars(-scrollDistance);
                    if (isAllHeadersEmpty()) {
                        showContentView();
                    } else {
                        // The negative distance keeps the repost in the downward branch until all
                        // headers are empty.
                        scheduleScroll(-scrollDistance);
                    }
                }
            }, columnCount);
        }
    }

    /**
     * The max uid is recorded before the lookup. Message 8 carries the icon path and name, with
     * the uid in arg1. Any exception is logged and the message is not sent.
     */
    private void startInstall(AppInfo selected, int uid) {
        try {
            VersionManager vMgr = VersionManager.getInstance();
            vMgr.init(activity);
            checkMaxUid(uid);
            GameInfo apkfileOfapp = vMgr.findAppEntry(selected.getAppPackageName(), uid);
            if (apkfileOfapp != null) {
                FolderStore.getInstance().saveFolder(context, uid);
                String[] paths = {apkfileOfapp.iconPath, apkfileOfapp.name};
                Message msg1 = handler.obtainMessage(8);
                msg1.obj = paths;
                msg1.arg1 = uid;
                handler.sendMessage(msg1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测当前网络的速度
     */
    private void checkNetSpeed(final String url) {
        // Starts a background GET whose only job is to decide whether showMainDelayedRunnable
        // still runs. Connect and read timeouts are each 1000 ms.
        netSpeedChecked = false;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                SharedPreferences prefereNec = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                long l = prefereNec.getLong("splashNetConnectTime", 0);
                // fadeDuration is static, so a positive stored value also changes the delay for
                // later calls. Zero or a missing value keeps the current one.
                if (l > 0) {
                    fadeDuration = l;
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(1000);
                    conn.setConnectTimeout(1000);
                    // getResponseCode时开始请求，到这行代码结束请求结果，耗时最长
                    handler.removeCallbacks(showMainDelayedRunnable);
                    handler.postDelayed(showMainDelayedRunnable, fadeDuration);
                    long s = System.currentTimeMillis();
                    int code = conn.getResponseCode();

                    long e = (System.currentTimeMillis() - s);
                    Log.v(TAG, "getNetConnectSpeed requestTime>>>" + e);

                    // With the default fadeDuration of 400 ms, a 200 response in 250 ms cancels
                    // the pending runnable. A reply after 600 ms comes too late, because the
                    // runnable has already run.
                    if (e < fadeDuration && code == 200) {
                        handler.removeCallbacks(showMainDelayedRunnable);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v(TAG, "getNetConnectSpeed e>>>" + e);

                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        thread.start();
    }

    private void switchCenterView(boolean showBanner) {
        if (bottomBar == null) {
            bottomBar = (LinearLayout) rootView.findViewById(resources.getIdentifier("old_center", "id", packageName));
        }
        if (bannerView == null) {
            bannerView = (DownloadController) rootView.findViewById(resources.getIdentifier("new_center", "id", packageName));
            bannerView.setMinifyCallback(new AppActionHandler());
        }
        if (showBanner) {
            bottomBar.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        // Both views are reset to full scale because the switch animation leaves one of them at
        // scale 0.
        bottomBar.setScaleX(1);
        bottomBar.setScaleY(1);
        bannerView.setScaleX(1);
        bannerView.setScaleY(1);
    }

    public interface PreferenceProvider {

        SharedPreferences getPreferences();

    }

    /**
     * Only raises the stored "user_max" and never lowers it.
     */
    private void checkMaxUid(int uid) {
        int currentMax = PlatformSdk.getMaxUid(context);
        Log.d(TAG, String.format("MainFragment/checkUid:thread(%s) uid (%s) currentMax(%s) add uid",
                Thread.currentThread().getName(), uid, currentMax));
        if (uid > currentMax) {
            configPrefs.edit().putInt("user_max", uid).apply();
        }
    }

    private void initAdSdk(Context context) {
        if (context == null) return;
        if (!(context instanceof Activity)) {
            return;
        }
        Activity a = (Activity) context;
        // Skipping while the dialog is already showing avoids a second show. loadingDialog must
        // already be non-null here.
        if (loadingDialog.isShowing() || a == null || a.isFinishing()) {
            return;
        }
        try {
            // show() can throw once the activity window is gone, so the error is only logged.
            loadingDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "showDialog", e);
        }
    }

    /**
     * Passes the flag as the visible hint of the current pager page. It does nothing when the
     * pager or adapter is missing.
     */
    private void setLoading(boolean loading) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        currentPage = viewPager.getCurrentItem();
        if (currentIndex < 0 || currentIndex >= pagerAdapter.getCount()) return;
        pagerAdapter.getItem(currentPage).setUserVisibleHint(loading);
    }

    private boolean isNotInstalled(String packageName) {
        // An exact package-name match against type-1 apps counts as installed.
        for (final AppInfo item : InitialData.getInstance(activity).getAppsOfType(1)) {
            if (item.getAppPackageName().equals(packageName)) {
                return false;
            }
        }
        return true;
    }

    private View findViewByName(String name) {
        int id = resources.getIdentifier(name, "id", packageName);
        // getIdentifier returns 0 for an unknown name, which maps to null here.
        return id > 0 ? activity.findViewById(id) : null;
    }

    /**
     * Shrinks the outgoing view to scale 0 over 200 ms, then switches visibility and grows the
     * other view from 0 to 1 over 200 ms.
     */
    private void animateCenterSwitch(final boolean showBanner) {
        initDialogs();
        final View outView, inView;
        if (showBanner) {
            outView = bannerView;
            inView = bottomBar;
            switchCenterView(true);
        } else {
            outView = bottomBar;
            inView = bannerView;
            switchCenterView(false);
        }
        if (bannerView != null) {
            bannerView.setExpanded(false);
            bannerView.setMinified(true);
        }
        if (adapter != null) {
            loadInitialApps();
            if (adContainer != null && adContainer.getVisibility() == View.GONE && adapter.getCount() > 0) {
                setEmptyLayoutVisibility(View.VISIBLE);
            }
        }
        if (bottomBar2 != null) {
            bottomBar2.refresh();
        }
        if (outView != null && inView != null) {
            AnimatorSet set = new AnimatorSet();
            Animator a1 = ObjectAnimator.ofFloat(outView, "scaleX", 1, 0);
            Animator a2 = ObjectAnimator.ofFloat(outView, "scaleY", 1, 0);
            final View finalC = inView;
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    switchCenterView(!showBanner);
                    Animator b1 = ObjectAnimator.ofFloat(finalC, "scaleX", 0, 1);
                    Animator b2 = ObjectAnimator.ofFloat(finalC, "scaleY", 0, 1);
                    AnimatorSet set2 = (AnimatorSet) animation;
                    set2.play(b1).with(b2);
                    animation.setDuration(200);
                    // The listener removes itself before start() runs the same set again, so the
                    // grow-in phase does not fire this callback a second time.
                    animation.removeListener(this);
                    animation.start();
                }
            });
            set.play(a1).with(a2);
            set.setDuration(200);
            set.start();
        } else {
            // If either view is missing, visibility is switched at once with no animation.
            switchCenterView(!showBanner);
        }
    }

    /**
     * Looks in the external Downloads/apk folder when storage is mounted, and in the app data
     * folder otherwise. Only files named exactly pkg are removed, and failed deletes are ignored.
     */
    private void deleteApkFiles(final String pkg) {
        String downloadPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS;
        } else {
            downloadPath = "/data/data/" + packageName;
        }
        String absolutePath = downloadPath + "/" + "apk/";
        File directory = new File(absolutePath);
        if (directory.exists()) {
            File[] fileAry = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.equals(pkg);
                }
            });
            if (fileAry != null && fileAry.length > 0) {
                for (int i = 0; i < fileAry.length; i++) {
                    //删除匹配的apk文件
                    fileAry[i].delete();
                }
            }
        }
    }

    /**
     * A cached config is parsed directly. The network fetch happens only on first start with an
     * empty cache, and a successful non-empty result is cached.
     */
    private void initDialogs() {
        String text = PrefsUtil.getSpString(context, "activity_icon_sp_file",
                "activity_icon_content", "");
        if (!TextUtils.isEmpty(text)) {
            parseActivityIcons(text);
        } else {
            Log.d(TAG, "pull ActivityIcon config is empty " + firstStart);
            if (firstStart) {
                VersionManager vMgr = VersionManager.getInstance();
                vMgr.init(context);
                vMgr.fetchConfig(new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "success");
                        if (!TextUtils.isEmpty(result)) {
                            parseActivityIcons(result);
                            PrefsUtil.putSpString(context, "activity_icon_sp_file",
                                    "activity_icon_content", result);
                        }
                    }

                    @Override
                    public void onError(String reason) {
                        Log.d(TAG, "onFailed = " + reason);
                    }
                });
            }
        }
    }


    private void initReceivers() {
        IntentFilter filter = new IntentFilter();
        // Action names carry the package prefix so only this app's broadcasts match.
        filter.addAction(context.getPackageName() + ".download.progress");
        filter.addAction(context.getPackageName() + ".download.finished");
        context.registerReceiver(downloadReceiver, filter);

    }

    private void removeFinishedOffline() {
        if (adBanner != null) {
            List<AppInfo> list = adapter.getOffLineDataCc();
            if (list != null && list.size() > 0) {
                Iterator<AppInfo> it = list.iterator();
                // Iterator.remove lets items be dropped while looping. Every item whose appType is
                // not -2 is removed before native ads are reloaded.
                while (it.hasNext()) {
                    AppInfo item = it.next();
                    if (item.appType != -2) {
                        it.remove();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            adBanner.loadNativeList2Ad(this);
        }
    }

    private void initAds() {
        adPrefs = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int baiduAd = adPrefs.getInt("baidu", 0);
        adPrefs.getInt("wdj", 0);
        updateAdTimeFlag();

        Log.d(TAG, "timeIsOk:" + fastAdLoad);
        baiduAdEnabled = (baiduAd & 0x05) == 0x05 | true;
        Log.d(TAG, "ad_baidu_flag:" + baiduAd);
        interstitialEnabled = (baiduAd & 0x03) == 0x03 | true;
        Log.v(TAG, "defDisplayStyle:" + displayStyle);
        if (adBanner == null) {
            adBanner = new AdManager2(context);
        }
        adBanner.initShareElement();
        int splashTime = adPrefs.getInt("splashOutTime", -1);

        if (splashTime > 0) {
            // splashDelay is static and is only overridden by a positive stored value.
            splashDelay = splashTime;
        }
    }

    /**
     * fastAdLoad becomes true only when the configured interval has passed since the stored
     * timestamp. A non-positive hour count leaves it false in the default branch.
     */
    private void updateAdTimeFlag() {
        fastAdLoad = false;
        adTimePrefs = context.getSharedPreferences("adSwitcherTime", Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int hours = adPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
        int minInterTime = adPrefs.getInt("minInterTime", 0);
        int splashStartMinute = adPrefs.getInt("splashStartMinute", -2);
        long lasttime = adPrefs.getLong("lasttime", 0);
        long nowTime = System.currentTimeMillis();
        // The absolute difference is used, so a clock set back still counts as elapsed time.
        long diffrenceTime = nowTime > lasttime ? (nowTime - lasttime) : (lasttime - nowTime);

        long lasttime2 = adTimePrefs.getLong("lasttime", 0);
        // A timestamp that exists only in the first file is copied to the second once, and both
        // are then read from the second.
        if (lasttime2 == 0 && lasttime != 0) {
            adTimePrefs.edit().putLong("lasttime", lasttime).commit();
            lasttime2 = lasttime;
        }
        long diffrenceTime2 = nowTime > lasttime2 ? (nowTime - lasttime2) : (lasttime2 - nowTime);
        Log.d(TAG, "sp1 time:" + hours + "  difftime:" + diffrenceTime + "  lasttime:" + lasttime + ", context = " + context);
        Log.d(TAG, "sp1 time:" + hours + "  2 difftime:" + diffrenceTime2 + "  2 lasttime:" + lasttime2);
        // On the very first run, the current time is stored in both files and fastAdLoad stays
        // false.
        if (lasttime2 == 0) {
            adPrefs.edit().putLong("lasttime", nowTime).commit();
            adTimePrefs.edit().putLong("lasttime", nowTime).commit();
        } else if (splashStartMinute == -1 || splashStartMinute == -2) {
            if (hours > 0) {
                // The 1000L makes the product a long. For example, hours = 2 needs more than
                // 7,200,000 ms since the last record.
                fastAdLoad = diffrenceTime2 > hours * 3600 * 1000L;
            }
        } else {
            AdTimeChecker.recordSplashStart(context, splashStartMinute);
            fastAdLoad = AdTimeChecker.isIntervalElapsed(context, hours, lasttime2, minInterTime);
        }
    }

    private void setupSplashUi() {
        ((MainActivity)activity).setFullScreen(true);
        ((MainActivity)activity).setTitleBarColor(activity, resources.getIdentifier("add_title_bg", "color", packageName));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final int flags = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The post runs after the decor view is ready. The destroyed check skips it if the
            // fragment went away in between.
            decor.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        decor.setSystemUiVisibility(flags);
                        if (mainScroller != null && !AppConfig.hideStatusBar) {
                            mainScroller.setScrollPosition(0, 0);
                        }
                    }
                }
            });
        }
        if (splashCallback != null) {
            splashCallback.reset();
        }
        SharedPreferences permissionSp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        String from = permissionSp.getString("from", "");
        String shortcut = permissionSp.getString("shortcut_name", "");
        String pkg = permissionSp.getString("pkg", "");

        if (!TextUtils.isEmpty(shortcut)) {
            int status = ApkInfoHelper.getShortcutStatus(context, shortcut);
            // The shortcut name is cleared after one check. A status of 0 sets not_remind.
            permissionSp.edit().remove("shortcut_name").apply();
            if (status == 0) {
                permissionSp.edit().putBoolean("not_remind", true).apply();
            }
        }
        // The permission dialog opens only for the "addIcon" source in run mode -1. Its keys are
        // then removed so it shows once.
        if (ShortcutState.getMode() == -1 && TextUtils.equals(from, "addIcon")) {
            NoticeUtil.showPermissionDialog(context, 2, pkg);
            permissionSp.edit().remove("from").apply();
            permissionSp.edit().remove("pkg").apply();
        }
        // On first start the splash is hidden at once. Otherwise it fades to half alpha over 200
        // ms before it is hidden.
        if (MainFragment.firstStart) {
            int id = resources.getIdentifier("rsplash", "id", packageName);
            if (id > 0) {
                rootView.findViewById(id).setVisibility(View.GONE);
            }
            int fullLayoutId = resources.getIdentifier("full_layout", "id", packageName);
            if (fullLayoutId > 0) {
                rootView.findViewById(fullLayoutId).setVisibility(View.VISIBLE);
            }
        } else {
            int shortAnimationDuration = 200;
            Log.e(TAG, "mShortAnimationDuration=" + shortAnimationDuration);
            int id = resources.getIdentifier("rsplash", "id", packageName);
            if (id > 0) {
                final RelativeLayout splash = (RelativeLayout) rootView.findViewById(id);
                splash.animate().alpha(0.5f).setDuration(shortAnimationDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                splash.setVisibility(View.GONE);
                                // Alpha is restored so the splash is opaque the next time it is
                                // made visible.
                                splash.setAlpha(1);
                                int flagId= resources.getIdentifier("rsplash", "id", packageName);
                                if(flagId>0){
                                    rootView.findViewById(flagId).setVisibility(View.GONE);
                                }
                            }
                        });
            }
            int fullLayoutId = resources.getIdentifier("full_layout", "id", packageName);
            if (fullLayoutId > 0) {
                RelativeLayout fullLayout = (RelativeLayout) rootView.findViewById(fullLayoutId);
                fullLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openHomeActivity() {
        // The flag is set before the activity starts. The cast below requires the context to be an
        // Activity.
        AppConfig.openingGame = true;
        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);
        int enterAnim = context.getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
        int exitAnim = context.getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

}
