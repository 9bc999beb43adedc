package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mibelor.maid.main.model.AdDetailActivity;
import com.mibelor.maid.main.model.AdManager2;
import com.mibelor.maid.main.model.AppActionListener;
import com.mibelor.maid.main.model.BannerElement;
import com.mibelor.maid.main.model.CpuIconListAd;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.ads.AdCallBack;
import com.galtenor.kxqp.ads.AdListCallBack;
import com.galtenor.kxqp.ads.AdSplashCallBack;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.FactoryData;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.NativeListAd;
import com.galtenor.kxqp.ads.SplashAd;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener,HomeKeyCallBack,ItemSelectCallBack {

    public interface PreferenceProvider {
        public SharedPreferences getPreferences();
    }


   /**
    * Reacts only to the action built from this app's own package name plus ".homekey.pressed", so
    * home-key broadcasts meant for other packages are ignored.
    */
   class HomeKeyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(context.getPackageName()+".homekey.pressed")){
                onHomeKeyPressed();
            }
        }
    }

    private class AppActionHandler implements AppActionListener{
        @Override
        public void onAppSelected(AppInfo info) {
            startInstall(info, info.getUid());
        }
    }

    private String packageName = null;

    /**
     * Fallback that leaves the splash screen. Every splash callback path removes it first, so the
     * main UI is set up once rather than twice.
     */
    final Runnable showMainRunnable = new Runnable() {

        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            setupSplashUi();
        }
    };


    private int countdownSeconds = 5;
    private boolean skipClicked;

    private TextView jumpText;
    private SharedPreferences adPrefs;
    private SharedPreferences adTimePrefs;
    private int adLoadCount = 0;
    private Context context;
    private Resources resources;
    private AdManager2 adBanner;
    private Activity activity;
    private static SettingStore statistics;
    public static int channelIndex;
    public static int currentIndex2 = -1;
    public static boolean adsEnabled;
    ArrayList<AppInfo> appItems = new ArrayList<AppInfo>();
    ArrayList<NativeListAd> nativeAds = new ArrayList<NativeListAd>();
    public SplashAdCallback splashCallback = new SplashAdCallback();

    /**
     * Splash callback shared by every entry in splashAds. The outer hasLoaded flag makes sure only
     * the first ad that loads is shown. Later loads and errors are ignored.
     */
    public class SplashAdCallback extends AdSplashCallBack {
        public List<SplashAd> splashAds = Collections.synchronizedList(new ArrayList<SplashAd>());
        boolean destroyed = false;
        private int errorCount = 0;

        /**
         * Shows the winning splash ad and destroys the rest. When data is null the source falls
         * back to 100, so statistics and ad destruction still get a source to key on.
         */
        private void showSplashAd(ViewGroup view, Ads_TongjiData data) {
            int source = 100;
            if (data == null) {
                source = 100;
            } else {
                source = data.supplier;
            }
            // This runs before the view is attached, so competing ads are destroyed before the
            // chosen one appears. Ads whose source matches the winner are kept.
            destroyOtherAds(source);
            int id = resources.getIdentifier("adsRl", "id", context.getPackageName());
            if (id != 0) {
                try {
                    ViewGroup viewGroup = (ViewGroup) rootView.findViewById(id);
                    if (viewGroup != null) {
                        // The view is only re-parented when it is non-null and not already the
                        // container. This avoids clearing the container and then adding it to
                        // itself.
                        boolean inequality = viewGroup != view && view != null;
                        Log.v("MainFragment", "viewGroup!=view:" + inequality);
                        if (inequality) {
                            viewGroup.removeAllViews();
                            viewGroup.addView(view);
                        }
                    } else {
                        Log.v("MainFragment", "viewgroup==null :");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MainFragment", "e:" + e.getLocalizedMessage());
                }
            }
            View flBottomView = rootView.findViewById(ResourceUtil.getId(context, "splashBottomView"));
            if (flBottomView != null) {
                flBottomView.setVisibility(View.VISIBLE);
            }
            // A successful show resets the failure counter for this splash slot. It also stamps
            // the same show time in both preference stores.
            adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).commit();
            long lasttime = System.currentTimeMillis();
            adPrefs.edit().putLong("lasttime", lasttime).commit();
            adTimePrefs.edit().putLong("lasttime", lasttime).commit();
            Log.v("MainFragment", "lasttime:" + lasttime);
            // Source 17 gets no skip countdown. The main UI is shown after a fixed 5000 ms. Every
            // other source shows the skip button with a 5-second countdown, driven by jumpHandler.
            if (source == 17) {
                handler.postDelayed(showMainRunnable, 5000);
            } else {
                final int id2 = resources.getIdentifier("tv_jump", "id", packageName);
                if (id2 > 0) {
                    jumpText = (TextView) rootView.findViewById(id2);
                }
                skipClicked = false;
                countdownSeconds = 5;
                jumpText.setAlpha(1F);
                jumpText.setVisibility(View.VISIBLE);
                int idJump = resources.getIdentifier("jump", "string", packageName);
                if (idJump > 0) {
                    String jump = resources.getString(idJump);
                    // With countdownSeconds at 5, the button reads the "jump" string, two spaces,
                    // then "5".
                    jumpText.setText(jump + "  " + countdownSeconds);
                }
                jumpText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipClicked = true;
                        setupSplashUi();
                    }
                });
                jumpHandler.sendEmptyMessage(0);
            }
            // The statistics store is created lazily, because a splash callback can fire before
            // anything else has initialised it.
            if (statistics == null) {
                statistics = SettingStoreFactory.getInstance();
                statistics.init(context);
            }
            // The show count is keyed by source and slot 1, so each supplier is counted
            // separately.
            statistics.setSplashShowCount(statistics.getSplashShowCount(source, 1) + 1,source, 1);
        }

        /**
         * Used before a new splash request. The order matters: destroyed must still be false for
         * destroyOtherAds(-1) to run, and that call destroys every ad whose source is not -1. Then
         * destroyed is cleared so the next winner can destroy its rivals.
         */
        public void reset() {
            hasLoaded = false;
            errorCount = 0;
            destroyOtherAds(-1);
            destroyed = false;
        }

        /**
         * Only the first call does anything. The flag stays set until reset(), so later callers
         * cannot destroy the ad that is already showing.
         */
        public void destroyOtherAds(int source) {
            if (!destroyed) {
                destroyed = true;
                for (int i = 0; i < splashAds.size(); i++) {
                    SplashAd splashAd = splashAds.get(i);
                    if (splashAd.getAd_source() != source) {
                        splashAd.destory();
                        Log.v("MainFragment", "destroySplashAds: " + splashAd.getClass().toString() + " source:" + splashAd.getAd_source());
                    }
                }
            }
        }

        @Override
        public void onAdDismissed() {
            handler.removeCallbacks(showMainRunnable);
            Log.e("MainFragment", "get  baidu ADV dismissed");
            setupSplashUi();
        }

        @Override
        public void onAdLoaded(ViewGroup view,Ads_TongjiData data) {
            if (data != null) {
                Log.v("MainFragment", "onAdLoaded of Splash:" + data.toString());
            }
            // The fallback timer is cancelled even for a duplicate load, because a splash is
            // already on screen either way.
            handler.removeCallbacks(showMainRunnable);
            if (hasLoaded) {
                return;
            }
            hasLoaded = true;
            // Clears every pending message on the banner handler, so banner work does not run
            // while the splash is being shown.
            adBanner.handler.removeCallbacksAndMessages(null);
            if (data != null) {
                int sl = data.supplier;
            }
            showSplashAd(view,data);

        }

        @Override
        public void onAdclick(Ads_TongjiData data) {
            Log.e("MainFragment", "onclick  SplashAd ");
            handler.removeCallbacks(showMainRunnable);
            if (data != null) {
                int sl = data.supplier;
                if (statistics==null){
                    statistics = SettingStoreFactory.getInstance();
                    statistics.init(context);
                }
                // Clicks are only counted when data is present, because the supplier key comes
                // from it.
                statistics.setSplashClickCount(statistics.getSplashClickCount(sl, 1) + 1,sl, 1);
            }
            setupSplashUi();
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            if (hasLoaded) {
                return;
            }
            errorCount++;
            Log.e("MainFragment", "get SplashAd  failed errorMessage:" + errorMessage + " errorCode:" + errorCode + " size:" + splashAds.size());
            // The splash only gives up once every registered ad has failed. With an empty
            // splashAds list, the first error is enough.
            if (errorCount >= splashAds.size() && !hasLoaded) {
                handler.removeCallbacks(showMainRunnable);
                setupSplashUi();
            }
        }

    }

    public AppInfo selectedItem;
    public AppInfo selectedApp;
    private View rootView;
    private GridView gridView;
    private RelativeLayout adContainer;
    private AppShortcutGridAdapter adapter;

    public static List<GameInfo> gameList = new ArrayList<>();

    /**
     * One callback per banner slot. When a source fails, it walks a fallback list of other ad
     * sources until one loads or the list runs out.
     */
    public class BannerCallBack extends AdCallBack {
        BannerElement carouselElement;
        public ArrayList<Integer> adSourceIds = new ArrayList<>();
        private int originSource;
        private boolean progressReported = false;
        View.OnClickListener jumpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    Intent intent = new Intent(context, AdDetailActivity.class);
                    startActivity(intent);
                }
            }
        };

        public BannerCallBack(BannerElement element) {
            carouselElement = element;
            adSourceIds.clear();
            originSource = element.getAd_source();
            // A stored pair of fallback sources takes priority. Otherwise the factory's default
            // order is used, minus the source this slot started with.
            ArrayList<Integer> arrayList = loadSourceOrder(element.index);
            if (arrayList != null && arrayList.size() > 0) {
                adSourceIds.addAll(arrayList);
            } else {
                adSourceIds.addAll(FactoryData.getOrderAdsFactory(false, context));
                // Boxing matters here. remove(int) would delete by position, while remove(Integer)
                // deletes the matching source id.
                adSourceIds.remove(new Integer(originSource));
            }
        }

        /**
         * Returns both stored sources or none, never just one. A missing key reads as -1.
         * Multi-process mode is used where the platform has it, so values written by another
         * process are seen.
         */
        private ArrayList<Integer> loadSourceOrder(int index) {
            ArrayList<Integer> result = new ArrayList<>();
            SharedPreferences switcherData = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            String blKey = InitFactory.getPref("bl", index);
            int con2 = switcherData.getInt(blKey + "con2", -1);
            int con3 = switcherData.getInt(blKey + "con3", -1);
            if (con2 != -1 && con3 != -1) {
                result.add(con2);
                result.add(con3);
            }
            return result;
        }

        @Override
        public void onAdLoaded(final ViewGroup view, Ads_TongjiData data) {
            Log.v("MainFragment", "onAdLoaded banner in BannerCallBack");
            if (carouselElement == null) {
                Log.e("MainFragment", "carouselement of BannerCallBack is null");
                return;
            }
            Log.v("MainFragment", "carouselement.i:" + carouselElement.index);
            Log.v("MainFragment", "carouselement.ad_source:" + carouselElement.getAd_source());
            // texts slot 0 holds the ad title and slot 1 holds the label string. The carousel
            // reads these by index.
            carouselElement.shown = false;
            int ic_ad_baidu = resources.getIdentifier("ic_ad_baidu", "string", context.getPackageName());
            String ic_baidu = resources.getString(ic_ad_baidu);
            carouselElement.texts.append(0, carouselElement.nativeAd.getAd_title());
            carouselElement.texts.append(1, ic_baidu);
            carouselElement.view = view;
            if (carouselElement.view == null) {
                Log.v("MainFragment", "view is null");
            } else {
                // 按钮
                int adButId = ResourceUtil.getId(context, "ad_but");
                if (adButId > 0) {
                    Button adBut = (Button) carouselElement.view.findViewById(adButId);
                    if (adBut != null) {
                        adBut.setOnClickListener(jumpClickListener);
                    }
                }
                // 按钮
                int alimamaIconId = ResourceUtil.getId(context, "iv_ad_alimama");
                if (alimamaIconId > 0) {
                    Button alimamaIcon = (Button) carouselElement.view.findViewById(alimamaIconId);
                    if (alimamaIcon != null) {
                        alimamaIcon.setOnClickListener(jumpClickListener);
                    }
                }
                // The ad SDK gets the whole view for impression and click tracking. The two
                // buttons above instead open AdDetailActivity.
                carouselElement.nativeAd.registerForViewInteraction(carouselElement.view, null);
                if (adBanner.carouselView != null) {
                    if (adBanner.carouselView.getMeasuredHeight() < view.getMeasuredHeight()) {
                        Log.v("MainFragment", "cb of height :" + adBanner.carouselView.getMeasuredHeight() + "  < view of height:" + view.getMeasuredHeight());
                    }
                    adBanner.carouselView.addBanner(carouselElement);
                    adBanner.onBannerShown(carouselElement);
                    Log.v("MainFragment", "carouselement:" + carouselElement.nativeAd.getAd_title());
                }
                // Counts are keyed by source, slot index and tryIndex, so a banner that loaded on
                // a fallback source is counted apart from its first attempt.
                statistics.setBannerShowCount(statistics.getBannerShowCount(carouselElement.getAd_source(), carouselElement.index,carouselElement.tryIndex) + 1,carouselElement.getAd_source(), carouselElement.index,carouselElement.tryIndex);
            }
        }

        @Override
        public void onAdclick(Ads_TongjiData data) {
            Log.v("MainFragment", "onAdclick BannerCallBack "+carouselElement.index);
            statistics.setBannerClickCount(statistics.getBannerClickCount(carouselElement.getAd_source(), carouselElement.index,carouselElement.tryIndex) + 1,carouselElement.getAd_source(), carouselElement.index,carouselElement.tryIndex);
        }

        @Override
        public void onDownloadSuccess(String apkPackageName) {
            progressReported = false;
            Context downloadContext = context;
            SettingStore settingStore = statistics;
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.v("MainFragment", "onError BannerCallBack "+carouselElement.index +"\torigin_ad_source:"+originSource+"\t current_ad_source:"+carouselElement.getAd_source());
            Log.v("MainFragment", "errorMessage:" + errorMessage + " errorcode:" + errorCode);
            // Each failure uses up one fallback source. When the list is empty, nothing more
            // happens and the slot stays without a banner.
            if (!adSourceIds.isEmpty()) {
                Integer integer = adSourceIds.get(0);
                carouselElement.adFactory = InitFactory.getFactoryByType(context, integer);
                adSourceIds.remove(0);
                if (carouselElement.adFactory != null) {
                    carouselElement.adFactory.setAd_source(integer);
                    carouselElement.adFactory.setAd_flag_upload(carouselElement.getAd_flag_upload());
                    carouselElement.adFactory.setAd_bid(carouselElement.getAd_bid());
                    carouselElement.cloneBaseData(carouselElement.adFactory);
                    // tryIndex grows with each fallback, which keeps statistics for later attempts
                    // separate. The reload is posted rather than called directly, so it runs after
                    // this callback returns.
                    carouselElement.tryIndex ++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdManager2.loadNativeBanner(context, carouselElement, BannerCallBack.this);
                        }
                    });
                } else {
                    carouselElement.setAd_source(integer);
                    // When no factory exists for the source, the recursion moves on to the next
                    // source. Its depth is bounded by the list size because each call removes one
                    // entry.
                    onError("adsfactory is null", -3);
                }
            }
        }

        @Override
        public void onInstallComplete() {
            SettingStore settingStore = statistics;
        }

        @Override
        public void onProgress(int fineshedBytes, int fileSize, NativeListAd nativeAd) {
            // Only the first progress event in a download is acted on. onDownloadSuccess clears
            // the flag for the next download.
            if (!progressReported) { // 增加防抖动
                progressReported = true;
                SettingStore settingStore = statistics;
            }
        }

        @Override
        public void onRequestInstall() {
            SettingStore settingStore = statistics;
        }
    }

    ;

    public class CpuIconListAdCallBack extends AdListCallBack {
        public CpuIconListAd cpuAd;

        @Override
        public void onAdLoaded(ViewGroup view, Ads_TongjiData data) {
            if (isAdAllowed()) {
                return;
            }
            if (adapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdLoaded");
                return;
            }
            Log.v("CpuIconListAd", "MainCpuIconCallBack onAdLoaded:");
            // Each ad element becomes a grid item marked with appType -2. advIconIndex records the
            // element's position, so a click can be mapped back to cpuAd.
            ArrayList<AppInfo> appCcList = new ArrayList<>();
            if (cpuAd != null && cpuAd.getCount() > 0) {
                for (int i = 0; i < cpuAd.getCount(); i++) {
                    if (statistics != null) {
                        // Both the running count and the total grow once per element, not once per
                        // load.
                        statistics.setCpuIconShowCount(statistics.getCpuIconShowCount() + 1);
                        statistics.setCpuIconShowTotal(statistics.getCpuIconShowTotal() + 1);
                    }
                    cpuAd.initElement(i);
                    //取出最有用的几个数据
                    AppInfo info = new AppInfo(activity);
                    info.appType = -2;
                    info.setAppName(cpuAd.getAd_title());
                    info.setIconPath(cpuAd.getAd_iconUrl());
                    info.advIconIndex = i;
                    info.setAdt("1");
                    appCcList.add(info);
                }
            }
            // The first load replaces the grid contents. The second load is put in front only if
            // its first title differs from the current first item, which keeps a repeated batch
            // from being shown twice. From the third load on, the list is left unchanged.
            adLoadCount++;
            if (appItems != null) {
                if (adLoadCount == 1) {
                    appItems.clear();
                    nativeAds.clear();
                    appItems.addAll(appCcList);
                    adapter.setOffLineDataCc(appItems);
                    if (cpuAd != null && cpuAd.getCount() > 0) {
                        nativeAds.add(cpuAd);
                        adapter.setNativeListAdCcList(nativeAds);
                    }
                } else if (adLoadCount == 2 && appItems != null && appItems.size() > 0 && appCcList.size() > 0) {
                    if (!appItems.get(0).getAppName().equals(appCcList.get(0).getAppName())) {
                        appItems.addAll(0, appCcList);
                        adapter.setOffLineDataCc(appItems);
                        if (cpuAd != null && cpuAd.getCount() > 0) {
                            nativeAds.add(0, cpuAd);
                            adapter.setNativeListAdCcList(nativeAds);
                        }
                    }
                }
            }
            // The ad container is only revealed when there are both items and a backing native ad,
            // so an empty grid is never shown.
            if (appItems.size() > 0 && nativeAds.size() > 0) {
                if (adContainer != null && adContainer.getVisibility() != View.VISIBLE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
            /** 网格布局 */
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAdclick(Ads_TongjiData data, NativeListAd nativeAd, int pos) {
            if (adapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            adapter.onClikenativeListAdCcItem(nativeAd, pos, gridView);
            if (statistics != null) {
                statistics.setCpuIconClickCount(statistics.getCpuIconClickCount() + 1);
            }
        }

        @Override
        public void onError(String errorMessage, int errorcode) {
            Log.e("CpuIconListAd", "CpuIconListAd request failure   errorMessage:" + errorMessage + " errorCode:" + errorcode);
        }

    }

    ;

    public View field_divider;

    /**
     * Shared by SplashAdCallback to accept only one splash load. reset() is what clears it.
     */
    boolean hasLoaded = false;

}
