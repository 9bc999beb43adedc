package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.main.model.AppActionListener;
import com.mibelor.maid.main.model.AppUtils;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.FocusClickListener;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.mibelor.maid.main.model.PayUtil;
import com.galtenor.kxqp.ads.AdListCallBack;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.FactoryData;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.NativeListAd;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, ContentCallback, ScrollListener {

    private Activity activity;
    private Context context;
    private GridView gridView;
    private GridView secondGrid;
    private RelativeLayout adContainer;
    private Button actionButton;
    private DownloadController bannerView;
    private TextView jumpText;
    public AppInfo selectedApp;
    public AppInfo selectedItem;
    private AppShortcutGridAdapter adapter;
    private ArrayList<AppInfo> appList = new ArrayList<>();
    public View contentView;
    public static boolean adsEnabled;
    private GridPagerAdapter bottomBar2;
    public static int channelIndex;
    public static List<ChannelInfo> gameList = new ArrayList<ChannelInfo>();
    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            showMain();
        }
    };
    /**
     * 广告位索引，-1 表示无
     */
    private int iconAdIndex = -1;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The game center opens only while no popup may be shown.
            if (!canShowPopup) {
                openGameCenter();
            }
        }
    };
    public SplashAdCallback splashCallback = new SplashAdCallback();
    int loadCount = 0;
    boolean hasLoaded = false;
    private int adLoadCount = 0;
    ArrayList<AppInfo> appItems = new ArrayList<>();
    ArrayList<NativeListAd> nativeAds = new ArrayList<>();
    private static SettingStore statistics;
    public static boolean firstRun;

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is scoped to this package, e.g. "com.example.app.homekey.pressed", so
            // only this app's broadcast triggers it.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                onHomeKeyPressed();
            }
        }
    }

    private class ImportTask extends FocusClickListener {
        @Override
        public void onFocusClick(View v, boolean hasFocus) {
            // Acts only when focus is lost.
            if (hasFocus) {
                return;
            }
            String tag = (String) v.getTag();
            if ("ib_lock".equals(tag)) {
                Intent intent = null;
                // Without a paid, legacy or quick free pass, a pay screen opens. VIP level 4 goes
                // to PayActivity, any other level to VipActivity with entrance 3.
                if (!PayUtil.isPaidOrLegacy(context) && !PayUtil.checkFreePayQuick(context)){
                    int vipLevel = UserInfoPrefs.getInstance().getVipLevel(context);
                    if (vipLevel == 4) {
                        intent = new Intent(context, VipPayActivity.class);
                    } else {
                        ModeHelper.getInstance();
                        ModeHelper.setEntrance(context, 3);
                        intent = new Intent(context, VipPayActivity.class);
                    }
                } else {
                    //切换状态
                    boolean isMini = AppUtils.isMiniMode(context);
                    // The new mode is saved before the views are rebuilt, and animateCenterSwitch
                    // receives the mode from before the switch.
                    UserInfoPrefs.getInstance().setLastShowMinify(context,!isMini);
                    v.setSelected(!isMini);
                    initViews();
                    animateCenterSwitch(isMini);
                }

                if (intent != null) {
                    // Keeps the intent within this app's own package.
                    intent.setPackage(context.getPackageName());
                    MainFragment.this.startActivity(intent);
                }

            } else if("mIv_icon".equals(tag)){
                openHomeActivity();
            }
        }
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // "edit_over" skips the fast-click guard so leaving edit mode always goes through.
            if (!TextUtils.equals(tag, "edit_over") && ClickGuard.isFastClick(context)) {
                return;
            }

            Intent intent;
            ComponentName complete;
            if (bannerView != null) {
                bannerView.setLoading(false);
            }
            dismissMenuPopup();
            // When handleDeleteKey reports that it handled the click, no tag action runs and
            // super.onClick is skipped.
            boolean b = handleDeleteKey();
            if (b) {
                return;
            }
            if ("advanced".equals(tag)) {
                intent = new Intent();
                int vipLevel = UserInfoPrefs.getInstance().getVipLevel(context);
                if (vipLevel == 4) {
                    complete = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.user.PayMoreCountsActivity");
                } else {
                    complete = new ComponentName(context.getPackageName(), "com.mibelor.maid.icg52ewf.nbn65gw07lilv");
                }
                intent.setComponent(complete);
                context.startActivity(intent);
            } else if ("taskmanager".equals(tag)) {
                intent = new Intent("show_taskmanager");
                // setPackage exists from API level 4 onward.
                if (Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(context.getPackageName());
                }
                // NEW_TASK allows starting from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if ("helpcontent".equals(tag)) {
                StatReporter.report(context, "460", null, "set_a000", "1", "1", null);
                intent = new Intent();
                intent.setClass(context, FaqActivity.class);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainFragment.this.startActivity(intent);
            } else if ("feedback".equals(tag)) {
                StatReporter.report(context, "460", null, "set_a000", "1", "2", null);
                intent = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(context.getPackageName());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if ("about".equals(tag)) {
                intent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(context.getPackageName());
                }
                StatReporter.report(context, "460", null, "set_a000", "1", "4", null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if ("ic_grade".equals(tag)) {
                StatReporter.report(context, "460", null, "set_a000", "1", "3", null);
                GradeHelper.showGradeDialog(context, false);
            } else if ("editCode".equals(tag)) {
                intent = new Intent();
                complete = new ComponentName(context.getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.bil79pr40hyxf");
                intent.setComponent(complete);
                context.startActivity(intent);
            }
            else if ("ib_menuorcontent".equals(tag)) {
                StatReporter.reportAction(context, "460", "set_f000", "1");
                showMenuPopup();
            }
            else if("edit_over".equals(tag)){
                // -1 means no item is being edited.
                AppConfig.editPosition = -1;
                animateMenuButton();
                //quit edit mode
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (bottomBar2 != null) {
                    bottomBar2.setEditMode(false);
                }
            }
            // Reached by every tag, including unknown ones. Only the fast-click and delete-key
            // returns skip it.
            super.onClick(v);
        }
    }

    public class GridAdListener extends AdListCallBack {
        /** 广告源id */
        public ArrayList<Integer> adSourceIds = new ArrayList<>();
        /** 当前广告源 */
        private int adSource;
        private NativeListAd nativeListAd;

        public GridAdListener(NativeListAd advr) {
            this.nativeListAd = advr;
            this.adSource = advr.getAd_source();
            adSourceIds.clear();
            List<Integer> splashAds = FactoryData.getOrderAdsFactory(false, context, 3);
            adSourceIds.addAll(splashAds);
            // remove(Object) is chosen by boxing, so the current source is dropped by value;
            // remove(int) would treat it as a position in the list.
            adSourceIds.remove(new Integer(adSource));
        }

        @Override
        public void onAdLoaded(ViewGroup vg, Ads_TongjiData adstj) {
            Log.v("MainFragment", "IconCallBack onAdLoaded:" + nativeListAd.getCount());
            Log.v("MainFragment", "source:" + nativeListAd.getAd_source());
            // With no apps loaded, no ad entries are added and the grid is not refreshed.
            if (appList == null || appList.size() <= 0) {
                return;
            }
            // Ad items are appended only when an icon ad slot is set.
            if (iconAdIndex > -1) {
                if (nativeListAd != null && nativeListAd.getCount() > 0) {
                    statistics.setValueO(statistics.getCountI() + 1);
                    statistics.setValueH(statistics.getCountR() + 1);

                    for (int i = 0; i < nativeListAd.getCount(); i++) {
                        nativeListAd.initElement(i);
                        AppInfo appInfo = new AppInfo(activity);
                        appInfo.setAppName(nativeListAd.getAd_title());
                        appInfo.setIconPath(nativeListAd.getAd_iconUrl());
                        // advIconIndex links the grid entry to element i of the ad for later
                        // clicks.
                        appInfo.advIconIndex = i;
                        appInfo.setAdt("1");
                        appList.add(appInfo);
                    }
                }
            }
            // keep the selected app at the end of the list
            if (selectedApp != null) {
                // Removing first and then adding keeps the selected app exactly once, as the last
                // entry.
                appList.remove(selectedApp);
                appList.add(selectedApp);
            }

            adapter.needAdv = true;
            adapter.needBdAd = true;
            adapter.setOffLineData(appList);

            if (nativeListAd != null && nativeListAd.getCount() > 0) {
                adapter.setNativeListAd(nativeListAd);
            }
            if (statistics != null) {
                adapter.setStatistics(statistics);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAdclick(Ads_TongjiData adstj, NativeListAd nat, int index) {
            adapter.onClikenativeListAdItem(nat, index, gridView);
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e("MainFragment", "nativeListAdList request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
            // Each failure moves to the next source in the ordered list and removes it, so every
            // source is tried at most once. Once the list is empty, later errors only log.
            if (!adSourceIds.isEmpty()) {
                Integer source = adSourceIds.get(0);
                Log.v("MainFragment", "nativeListAdList source:" + source);
                AdsFactory adsFactory = InitFactory.getFactoryByType(context, source);
                adSourceIds.remove(0);
                if (adsFactory != null) {
                    adsFactory.setAd_source(source);
                    // The upload flag and bid carry over from the failed ad so the fallback
                    // request reports the same way.
                    adsFactory.setAd_flag_upload(nativeListAd.getAd_flag_upload());
                    adsFactory.setAd_bid(nativeListAd.getAd_bid());
                    // The replacement ad reports back to this same callback, so its own failure
                    // continues the chain with the next source.
                    nativeListAd = (NativeListAd) adsFactory.getAD(3);
                    if (nativeListAd != null) {
                        nativeListAd.applyNativeAd(context, this);
                    } else {
                        Log.e("MainFragment", "adsFactory have not nativeList ad!");
                    }

                } else {
                    Log.e("MainFragment", "adsFactory is null ! :" + source);
                }
            }
        }
    }

    public class IconAdCallBack extends AdListCallBack {
        /** 广告源id */
        public ArrayList<Integer> adSourceIds = new ArrayList<>();
        /** 当前广告源 */
        private int adSource;
        private boolean progressDetected = false;
        private boolean installDetected = false;
        private NativeListAd nativeListAd;

        public IconAdCallBack(NativeListAd advr) {
            this.nativeListAd = advr;
            this.adSource = advr.getAd_source();
        }

        @Override
        public void onAdLoaded(ViewGroup vg, Ads_TongjiData adstj) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdLoaded");
                return;
            }
            Log.v("MainFragment", "IconCallBack2 onAdLoaded:" + nativeListAd.getCount());
            Log.v("MainFragment", "source:" + nativeListAd.getAd_source());
            ArrayList<AppInfo> appInfos = new ArrayList<>();
            if (nativeListAd != null && nativeListAd.getCount() > 0) {
                for (int i = 0; i < nativeListAd.getCount(); i++) {
                    if (statistics != null) {
                        // Adds one to the per-source count for each item in the ad.
                        statistics.setValueT(statistics.getValueS(adSource) + 1, adSource);
                    }
                    nativeListAd.initElement(i);
                    AppInfo appInfo = new AppInfo(activity);
                    appInfo.setAppName(nativeListAd.getAd_title());
                    appInfo.setIconPath(nativeListAd.getAd_iconUrl());
                    appInfo.advIconIndex = i;
                    appInfo.setAdt("1");
                    appInfos.add(appInfo);
                }
            }
            // A zero count still yields one entry, built from element 0.
            if (nativeListAd != null && nativeListAd.getCount() == 0) {
                if (statistics != null) {
                    statistics.setValueT(statistics.getValueS(adSource) + 1, adSource);
                }
                nativeListAd.initElement(0);
                AppInfo appInfo = new AppInfo(activity);
                appInfo.setAppName(nativeListAd.getAd_title());
                appInfo.setIconPath(nativeListAd.getAd_iconUrl());
                appInfo.advIconIndex = 0;
                appInfo.setAdt("1");
                appInfos.add(appInfo);
            }

            // Only the first two loads change the lists. The first replaces them, the second
            // appends, and any later load leaves them as they are but still refreshes the grid.
            adLoadCount++;
            if (appItems != null) {
                if (adLoadCount == 1) {
                    appItems.clear();
                    nativeAds.clear();
                    appItems.addAll(appInfos);
                    adapter.setOffLineDataCc(appItems);

                    if (nativeListAd != null) {
                        nativeAds.add(nativeListAd);
                        adapter.setNativeListAdCcList(nativeAds);
                    }
                } else if (adLoadCount == 2) {
                    //去掉重复的广告
                    if (appItems != null && appItems.size() > 0 && appInfos.size() > 0 && !appItems.get(0).getAppName().equals(appInfos.get(0).getAppName())) {
                        appItems.addAll(appInfos);
                        adapter.setOffLineDataCc(appItems);
                        if (nativeListAd != null) {
                            nativeAds.add(nativeListAd);
                            adapter.setNativeListAdCcList(nativeAds);
                        }
                    }
                }
            }

            // The ad container is shown only once there are both items and an ad to back them.
            if (appItems.size() > 0 && nativeAds.size() > 0 && adContainer != null) {
                if (adContainer.getVisibility() != View.VISIBLE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
            // After each load, APK files under the ad's apkName are deleted.
            if (nativeListAd != null && !TextUtils.isEmpty(nativeListAd.apkName)) {
                deleteApkFiles(nativeListAd.apkName);
            }
        }

        @Override
        public void onAdclick(Ads_TongjiData adstj, NativeListAd nat, int index) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdclick");
                return;
            }
            adapter.onClikenativeListAdCcItem(nat, index, gridView);
            if (statistics != null) {
                // The last argument selects the event counter: 1 for click, 2 for download start,
                // 3 for download done, 4 for install request, 5 for install done.
                statistics.setValueMN(statistics.getValueRS(adSource, 1) + 1, adSource, 1);
            }
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e("MainFragment", "nativeListAdList2 request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }

        @Override
        public void onRequestInstall() {
            if (statistics != null) {
                statistics.setValueMN(statistics.getValueRS(adSource, 4) + 1, adSource, 4);
            }
        }

        @Override
        public void onInstallComplete() {
            if (statistics != null) {
                statistics.setValueMN(statistics.getValueRS(adSource, 5) + 1, adSource, 5);
            }
        }

        /**
         * 正在下载时调用
         */
        @Override
        public void onProgress(int anInt, int p, NativeListAd nad) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdclick");
                return;
            }
            installDetected = false;
            adapter.onProgress(nad, p, gridView, anInt);
            // Counts one download start per cycle. onDownloadSuccess resets this flag, so the next
            // download is counted again.
            if (!progressDetected) {
                progressDetected = true;
                if (statistics != null) {
                    statistics.setValueMN(statistics.getValueRS(adSource, 2) + 1, adSource, 2);
                }
            }
        }

        /**
         * 下载完成时调用
         */
        @Override
        public void onDownloadSuccess(String apkName) {
            progressDetected = false;
            Context context = MainFragment.this.context;
            // Counts one completion per cycle. onProgress resets this flag when a new download
            // begins.
            if (!installDetected) {
                installDetected = true;
                if (statistics != null) {
                    statistics.setValueMN(statistics.getValueRS(adSource, 3) + 1, adSource, 3);
                }
            }
            //判断当前app是否安装 如果安装则删除
            if (nativeListAd != null && !TextUtils.isEmpty(nativeListAd.apkName) && adapter != null) {
                // Entries are removed only when the advertised package is already installed.
                if (ApkUtil.isInstalled(nativeListAd.apkName, MainFragment.this.context)) {
                    boolean b;
                    List<AppInfo> offLineData = adapter.getOffLineData();
                    if (offLineData != null && offLineData.size() > 0) {
                        Iterator<AppInfo> iterator = offLineData.iterator();
                        while (iterator.hasNext()) {
                            AppInfo next = iterator.next();
                            // Cuts the last four characters, e.g. "com.foo.bar.apk" becomes
                            // "com.foo.bar", to compare with installed package names.
                            String packageName = nativeListAd.apkName.substring(0, nativeListAd.apkName.length() - 4);
                            b = TextUtils.equals(next.getAppPackageName(), packageName);
                            if (b) {
                                // Removing through the iterator keeps the loop valid while it
                                // walks the adapter's own list.
                                iterator.remove();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

            }
        }
    }

    class DayRefreshTask implements Runnable {
        @Override
        public void run() {
            // Hands the refresh to the handler as message 1.
            handler.sendEmptyMessage(1);
        }
    }

    public interface PreferenceProvider {
        public SharedPreferences getPreferences();
    }

    private class AppActionHandler implements AppActionListener {
        @Override
        public void onAppAction(AppInfo appInfo) {
            startInstall(appInfo, appInfo.getUid());
        }
    }

}
