package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AppActionListener;
import com.mibelor.maid.main.model.GuideListener;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.RoundBackgroundDrawable;
import com.galtenor.kxqp.pay.PayStatus;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, AppGridHost, DataChangeListener {
    private boolean adapterReInited;
    private GridView gridView;
    private Activity activity;
    private Context context;
    private AppShortcutGridAdapter adapter;
    private GridView secondGrid;
    private View rootView;
    private TextView titleView;
    private Resources resources;
    private PopupWindow menuPopup;
    public View contentView;
    private RecommAdapter adLoader;
    private Button actionButton;
    private TextView adTitleText;
    private FrameLayout contentFrame;
    private RelativeLayout adContainer;
    private SharedPreferences prefs;
    private View overlayView;
    /**
     * This field is static, so it is shared by every instance of the fragment.
     */
    private static SettingStore statistics;
    private boolean iconRegistered;
    public AppInfo selectedApp;
    public AppInfo pendingApp;
    Dialog dialog;
    private Button menuButton;
    private TextView adDescText;
    private TextView jumpText;
    private IntentFilter intentFilter;
    public SplashAdCallback splashCallback = new SplashAdCallback();
    int loadCount = 0;
    private String downloadUrl;
    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }
    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    private String packageName = null;
    /**
     * 900,000 ms is 15 minutes.
     */
    private long refreshInterval = 900000L;
    private String[] tabTitles = new String[3];
    private SharedPreferences appPrefs;
    private BroadcastReceiver networkReceiver;
    private DownloadReceiver alarmReceiver;
    /**
     * 2,000 ms is 2 seconds.
     */
    private long delayMs = 2000L;
    private int billingType = -1;
    private Dialog tipDialog = null;
    boolean firstLoad = true;

    /**
     * Only the action built from this app's package name triggers the home-key handling. A null
     * action is ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                MainFragment.this.onHomeKeyPressed();
            }
        }
    }

    /**
     * Views are looked up by resource name. If the grid id resolves to 0, nothing is set up. With
     * icons already registered, the existing adapter is reinitialised instead of rebuilt.
     */
    private void setupGridView() {
        int gridId = getResources().getIdentifier("gv_useapp", "id", packageName);
        if(gridId > 0){
            gridView = (GridView)getView().findViewById(gridId);
            if(PayUtil.isPayEnabled(context)){
                int imgId = getResources().getIdentifier("hat_1", "id", packageName);
                ImageView imv = (ImageView) getView().findViewById(imgId);
                imv.setVisibility(View.VISIBLE);
                int id = getResources().getIdentifier("hat_tv_1", "id", packageName);
                TextView tv = (TextView) getView().findViewById(id);
                tv.setVisibility(View.VISIBLE);
            }
            int viewId = getResources().getIdentifier("first_relative", "id", packageName);
            adContainer = (RelativeLayout) getView().findViewById(viewId);
            if(gridView instanceof GuideGridView){
                ((GuideGridView)gridView).setGuideListener(new GuideListener() {
                    @Override
                    public void onGuide() {
                        // firstLoad limits this to once per fragment instance. The persisted
                        // has_entered flag limits it to once overall, and handleGuideClick also
                        // sets that flag.
                        if(MainFragment.this.firstLoad){
                            MainFragment.this.firstLoad = false;
                            boolean entered = appPrefs.getBoolean("has_entered", false);
                            if(!entered){
                                appPrefs.edit().putBoolean("has_entered", true).apply();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGuide();
                                    }
                                }, 500);

                            }
                        }
                    }
                });
                // Under the blue theme the color name gains a "_blue" suffix. If the resource is
                // missing, the id is 0 and the grid keeps its default line color.
                boolean cheat = GlobalConfig.isBlueTheme(context.getApplicationContext());
                String colorName = "new_gridview_item_edge";
                if (cheat){
                    colorName+="_blue";
                }
                int colorId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
                if(colorId != 0) {
                    ((GuideGridView)gridView).setSpliteLineColor(context.getResources().getColor(colorId));
                }
            }
            gridView.requestFocus();
            if (iconRegistered) {
                if (adapter != null) {
                    adapter.reInit(context);
                    adapterReInited = true;
                }
                if(gridView instanceof GuideGridView){
                    ((GuideGridView)gridView).reInit(context);
                }
                // Clearing message 38 before queuing it keeps only one delayed 38 pending, however
                // often this runs.
                handler.sendEmptyMessage(20);
                handler.removeMessages(38);
                handler.sendEmptyMessageDelayed(38,500);
            } else if(gridView != null){
                gridView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {       //编辑模式时屏蔽四周点击和返回
                        // Only ACTION_DOWN is consumed, so moves and ups reach the grid when edit
                        // mode is off.
                        if (MainActivity.d && (motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
                            Intent intd = new Intent("dele.app.icon");
                            context.sendBroadcast(intd);
                            return true;
                        }
                        return false;
                    }
                });
                if(adapter == null) {
                    adapter = new AppShortcutGridAdapter(context);
                }
                adapter.setmFragment(this);
                if(statistics != null){
                    adapter.setStatistics(statistics);
                }
                handler.sendEmptyMessage(20);
                adapter.needAddPlus = false;
                // The private entry is dropped only when the toggle is not 0 and either the toggle
                // is 1 or any status check passes. An unset toggle (-1) is then stored as 1, so
                // later runs skip the checks. A toggle of 0 leaves needAddPriv as it is.
                int hidden = UserInfoPrefs.getInstance().getPrivateToggle(context);
                if ((hidden == 1 || PayStatus.getInstance().isActive(context)
                        || PayUtil.checkFreePayQuick(context) || PayUtil.isPaidOrLegacy
                        (context)) && hidden != 0) {
                    adapter.needAddPriv = false;
                    if(hidden == -1){
                        UserInfoPrefs.getInstance().setPrivateToggle(context, 1);
                    }
                }
                // Shared slots are numbered 1 to shardUIDNum inclusive, so a count of 2 reads
                // slots 1 and 2. Their apps come first, and slot 0, the private list, is appended
                // last.
                ArrayList<AppInfo> private_list = InitialData
                        .getInstance(activity).getAppsForUid(-1, 0);
                ArrayList<AppInfo> list = new ArrayList();
                int shardUIDNum = PlatformSdk.getSharedUidCount(context);
                for(int i=1; i < shardUIDNum + 1; i ++){
                    ArrayList<AppInfo> tmp = InitialData
                            .getInstance(activity).getAppsForUid(-1, i);
                    list.addAll(tmp);
                }
                // The check in message 35 is queued only when shared slots exist. Any earlier
                // pending copy is dropped first.
                if(shardUIDNum > 0){
                    handler.removeMessages(35);
                    Message msgCheck = handler.obtainMessage(35);
                    handler.sendMessageDelayed(msgCheck, 1000);
                }
                list.addAll(private_list);
                ArrayList<AppInfo> allApps = list;
                // Reading with MODE_MULTI_PROCESS picks up a "not_remind" value written by another
                // process.
                SharedPreferences permissionSp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
                boolean notRemind = permissionSp.getBoolean("not_remind", false);
                if (!notRemind) {
                    // The permission check runs off the main thread because it walks every
                    // collected app.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApkInfoHelper.getInstance().checkPermissions(allApps, context);
                        }
                    }).start();
                }
                shareApps(allApps);
                int appSize = private_list == null?0:private_list.size();
                // The number of recommended slots starts at 3, or at 6 or 4 when billingType is
                // positive. It then drops by one for the private entry and by one per private app,
                // and is floored at 0. For example, 6 - 1 - 2 = 3.
                int num = 3;
                if(billingType > 0){
                    if(!MainActivity.b){
                        num = 6;
                    } else {
                        num = 4;
                    }
                }
                num = num - (adapter.needAddPriv?1:0);
                num = num - appSize;
                if(num <= 0){
                    num = 0;
                }
                // Once an app has been added and private apps exist, no recommended slots are
                // requested at all.
                if(UserInfoPrefs.getInstance().isAppAdded(context) && private_list != null && private_list.size() > 0 ){
                    num = 0;
                }
                boolean isShowLabel = false;
                // The label is shown only when there are no private apps, including a null list.
                if(private_list == null || private_list.size() <= 0){
                    isShowLabel = true;
                }
                // adLoader is created in registerReceivers, so that method must run before this
                // path or the call fails on null.
                List<GameInfo> games = adLoader.getGames(num, isShowLabel);
                //广告：items添加到应用列表
                if (games != null && games.size() >= 0){
                    adapter.setRecommNum(games);
                }
                adapter.setDataChangeListener(MainFragment.this);
                gridView.setAdapter(adapter);
                //list变更之后记得重新设置底边
                int divider_id = this.getResources().getIdentifier("useapp_bottom_divider", "id", packageName);
                View view =  this.getView().findViewById(divider_id);
                if (view != null) {
                    // The divider is hidden whenever the adapter has no items.
                    view.setVisibility(adapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
                }
                if(AppConfig.autoLoad){
                    loadInitialApps();
                }
            }
        }
    }

    /**
     * Every action is the package name with a suffix appended directly. Some suffixes have no
     * separator, such as "addgame", so senders must build exactly the same string.
     */
    private void registerReceivers() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(packageName + VersionManager.ACTION_SUFFIX);
        intentFilter.addAction(packageName + ".action.switch.button");
        intentFilter.addAction(packageName + "addgame");
        intentFilter.addAction(packageName + "com.galtenor.kxqp.downloadcomponent.progress");
        intentFilter.addAction(packageName + "com.galtenor.kxqp.downloadcomponent.error");
        intentFilter.addAction(packageName + ".action.BADGE_REPORT");
        intentFilter.addAction(packageName + "iconClickUrl");
        activity.registerReceiver(actionReceiver, intentFilter);
        adLoader = new RecommAdapter();
        adLoader.init(context);
    }

    /**
     * In edit mode the key is consumed and a delete broadcast is sent. Otherwise false lets normal
     * handling continue.
     */
    private boolean handleDeleteKey() {
        if (MainActivity.d) {
            Intent intent = new Intent(context.getPackageName() + ".action.dele");
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    private void showMenuPopup() {
        int popId = resources.getIdentifier("lyl_setting", "layout", context.getPackageName());

        // Under the blue theme a shade view is shown behind the popup. The dismiss listener hides
        // it again.
        if(GlobalConfig.isBlueTheme(context.getApplicationContext())){
            popId = context.getResources().getIdentifier("shade", "id", context.getPackageName());
            if(popId != 0){
                overlayView = activity.findViewById(popId);
                if(overlayView != null){
                    overlayView.setVisibility(View.VISIBLE);
                }
            }
            String name = "lyl_setting_blue";
            int blueId = resources.getIdentifier(name, "layout", context.getPackageName());
            if(blueId != 0){
                popId = blueId;
            }
        }
        View popupView = LayoutInflater.from(context).inflate(popId, null, false);
        popupView.setLayoutParams( new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        menuPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        int animId = resources.getIdentifier("popwin_anim_style", "style", context.getPackageName());
        menuPopup.setAnimationStyle(animId);
        // The color 0x00 has zero alpha, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0X00);
        menuPopup.setBackgroundDrawable(dw);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(false);
        int resId = resources.getIdentifier("menu_top", "id", context.getPackageName());
        View anchorView = activity.findViewById(resId);//获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The popup's top edge is placed at the anchor's screen top plus its height,
        // right-aligned. For example, 75 + 120 = 195 px.
        int anchorLoc = location[1] + (anchorView.getBottom() - anchorView.getTop());
        menuPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, anchorLoc);

        setupItemVisibility(popupView, "leftmenu_advanced", "advanced");
        int adId = resources.getIdentifier("leftmenu_rl_advanced", "id", context.getPackageName());
        View adView = popupView.findViewById(adId);
        // The advanced entry is hidden if the user has already paid or is a legacy user, if
        // payment is disabled, or if the account is restricted.
        if(PayUtil.isPaidOrLegacy(context) || !PayUtil.isPayEnabled(context)
                || PayStatus.isRestricted(context)){
            adView.setVisibility(View.GONE);
        }
        setupItemVisibility(popupView, "leftmenu_TaskManager", "taskmanager");
        setupItemVisibility(popupView, "leftmenu_helpcontent", "helpcontent");
        setupItemVisibility(popupView, "leftmenu_feedback", "feedback");
        setupItemVisibility(popupView, "leftmenu_encourage", "ic_grade");
        setupItemVisibility(popupView, "leftmenu_about", "about");
        setupItemVisibility(popupView, "leftmenu_edit_code", "editCode");
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(overlayView != null){
                    overlayView.setVisibility(View.GONE);
                }
            }
        });
        if(GlobalConfig.isBlueTheme(context)){
            int resid = context.getResources().getIdentifier("iv_triangle", "id",
                    context.getPackageName());
            if(resid != 0){
                View view = popupView.findViewById(resid);
                int colorId = context.getResources().getIdentifier("pop_dialog_bg_blue", "color", context.getPackageName());
                if(colorId != 0){
                    BackgroundHelper.setBackground(view, new RoundBackgroundDrawable(context.getResources().getColor(colorId),
                            48));
                }
            }

        }
    }

    /**
     * The reference is cleared after dismissing, so a repeated call does nothing.
     */
    private void dismissMenuPopup(){
        if(menuPopup != null){
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    /**
     * There are two passes over the "0"-type entries. The first records a first-seen time and
     * expires play time. The second removes entries whose time window or system install state says
     * they no longer belong.
     */
    private void checkPlayTimes() {
        SharedPreferences sp = context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        VersionManager vm = VersionManager.getInstance();
        vm.load(context);
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                AppInfo item = appList.get(i);
                if ("0".equals(item.adt)) {
                    long pTime = sp.getLong(item.getAppPackageName(), 0L);
                    long qTime = sp.getLong(item.getAppPackageName() + "_qtime", 0L);
                    long currentTime = System.currentTimeMillis();
                    if(qTime == 0 && item.getDownloadStatus() == 1
                            && new File(item.getPath()).exists()){
                        qTime = currentTime;
                        sp.edit().putLong(item.getAppPackageName() + "_qtime", qTime).commit();
                    }
                    if (pTime > 0) {
                        int time = item.getPlayTime();
                        // Math.abs keeps a clock set backwards from producing negative minutes.
                        // Integer division means at least one full minute must pass. For example,
                        // play time 20 with 30 minutes elapsed gives 30 >= 20, so the entry is
                        // marked -1.
                        long showTime = Math.abs(System.currentTimeMillis() - pTime);
                        int _time = (int) (showTime / 60000);
                        if (time > 0 && _time > 0 && _time >= time) {    //过期
                            item.setPlayTime(-1);
                            vm.recordPlayTime(item.getAppPackageName(), Math.abs(System.currentTimeMillis() - pTime));
                        }
                    }
                }
            }
        }

        if (appList != null && appList.size() > 0) {
            try {
            // Removal goes through iterator.remove, so entries can be dropped during the walk
            // without a ConcurrentModificationException. The adapter is then handed the same
            // appList that is being iterated.
            for (Iterator<AppInfo> iterator = appList.iterator(); iterator
                    .hasNext(); ) {
                AppInfo item = iterator.next();
                if ("0".equals(item.adt)) {
                    int getTime = -1;
                    if(item.getGetime() != null && item.getGetime().length() > 0){
                        // A non-numeric value throws here and is caught by the outer catch. That
                        // ends the whole pass and leaves the remaining entries unchecked.
                        getTime = Integer.parseInt(item.getGetime());
                    }
                    long qTime = sp.getLong(item.getAppPackageName() + "_qtime", 0L);
                    long currentTime = System.currentTimeMillis();
                    if(qTime == 0 && item.getDownloadStatus() == 1
                            && new File(item.getPath()).exists()){
                        qTime = currentTime;
                        sp.edit().putLong(item.getAppPackageName() + "_qtime", qTime).commit();
                    }
                    String appPackgaeName = item.getAppPackageName();
                    if(getTime > 0) {
                        PackageManager pm = context.getPackageManager();
                        Intent intent = null;
                        try {
                            intent = pm.getLaunchIntentForPackage(appPackgaeName);
                        }
                        catch (Exception e){

                        }

                        // Inside this branch getTime is positive, so the window test reduces to
                        // qTime being set and the elapsed time being no more than getTime minutes.
                        // For example, getTime 30 gives 1,800,000 ms. Within that window the entry
                        // is removed only when the system itself can launch the package.
                        if(qTime != 0 && (getTime <= 0 || qTime <= 0 ||
                                Math.abs(currentTime - qTime) <= getTime * 60 * 1000 )) {
                            if (!TextUtils.isEmpty(appPackgaeName)) {
                                long playTime = sp.getLong(appPackgaeName, 0);
                                Log.d("MainFragment", "checkPlayTime intent = " + intent + ", appPackgaeName = " + appPackgaeName);
                                if (intent != null) {
                                    PlatformSdk.getInstance().removeApp(context,
                                            appPackgaeName,
                                            0);
                                    iterator.remove();
                                    vm.remove(appPackgaeName);
                                    NotificationManager nfmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // The notification id is the game id parsed as an int. A
                                    // non-numeric id throws and ends the pass in the same way.
                                    nfmgr.cancel(Integer.parseInt(item.getGameId()));
                                    if (adapter != null) {
                                        adapter.setOffLineData(appList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            continue;
                        } else {
                            long dTime = sp.getLong(appPackgaeName, 0L);
                            Log.d("MainFragment", "checkPlayTime dTime = " + qTime + ", pTime = " + dTime + ", appPackgaeName = " + appPackgaeName);
                            // The time window has passed. An entry that was downloaded, is not
                            // launchable by the system and has a stored play timestamp gets a
                            // dialog and stays in the list. Anything else is removed and its
                            // counter under key 6 is increased by one.
                            if (item.getDownloadStatus() == 1 && intent == null && dTime > 0) {
                                showDeleteDialog(item, intent != null);
                                continue;
                            } else {
                                NotificationManager nfmgr = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
                                nfmgr.cancel(Integer.parseInt(item.getGameId()));
                                iterator.remove();
                                vm.remove(appPackgaeName);
                                if (adapter != null) {
                                    adapter.setOffLineData(appList);
                                    adapter.notifyDataSetChanged();
                                }
                                PlatformSdk.getInstance().removeApp(context, appPackgaeName, 0);

                                if (statistics != null) {
                                    statistics.setValueKeyAB(item.getGameId(), 6, statistics.getValueKeyB(item.getGameId(), 6) + 1);
                                } else {
                                    SettingStore settings = SettingStoreFactory.create();
                                    settings.applyA(context);
                                    settings.setValueKeyAB(item.getGameId(), 6, settings.getValueKeyB(item.getGameId(), 6) + 1);
                                }
                            }
                        }
                    } else {
                        // Without a time limit, an entry is dropped only once the system can
                        // launch the package on its own.
                        PackageManager pm = context.getPackageManager();
                        Intent intent = null;
                        try {
                            intent = pm.getLaunchIntentForPackage(appPackgaeName);
                        }
                        catch (Exception e){

                        }
                        if(intent != null){
                            iterator.remove();
                            vm.remove(appPackgaeName);
                            NotificationManager nfmgr = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
                            nfmgr.cancel(Integer.parseInt(item.getGameId()));
                            if (adapter != null) {
                                adapter.setOffLineData(appList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            }
            catch (Exception e){

            }
        }
    }

    /**
     * Until the plugin is loaded, this retries every second through message 26. The removeMessages
     * call keeps only one retry pending.
     */
    private void refreshBadgeCounts() {
        if (!ApkInfoHelper.isPluginLoaded()) {
            Log.d("MainFragment", "checkBadgCount: not init ");
            handler.removeMessages(26);
            handler.sendEmptyMessageDelayed(26, 1000L);
        } else {
            if(adapter != null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean refresh = false;
                        // The adapter field is rechecked throughout the loop because it can be
                        // cleared while this thread runs. If it is cleared, the scan stops early.
                        if(adapter != null) {
                            ArrayList<AppInfo> tmp = (ArrayList<AppInfo>) adapter.getAppInfoList();
                            if (tmp != null && tmp.size() > 0 && adapter != null) {
                                try {
                                    for (Iterator<AppInfo> iterator = tmp.iterator(); iterator
                                            .hasNext(); ) {
                                        if(adapter == null)
                                            break;
                                        AppInfo item = iterator.next();
                                        String appPackgaeName = item.getAppPackageName();
                                        int count = getGameCount(0, appPackgaeName);
                                        // Counts are written straight onto the adapter's items
                                        // from this background thread. Message 32 is posted only
                                        // when at least one count changed.
                                        if(item.count != count){
                                            item.count = count;
                                            refresh = true;
                                        }
                                        if(adapter == null)
                                            break;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        if(refresh){
                            handler.removeMessages(32);
                            handler.sendEmptyMessageDelayed(32, 10);
                        }
                    }
                }).start();
            }
        }

    }

    /**
     * While the activity is finishing, the dialog is left alone and tipDialog keeps its reference.
     */
    private void dismissLoading() {
        if(tipDialog != null && activity!= null && !activity.isFinishing()){
            tipDialog.cancel();
            tipDialog = null;
        }
    }

    private class AppActionHandler implements AppActionListener {
        @Override
        public void onAppSelected(AppInfo app) {
            // Installation runs in the uid of the app that was selected.
            startInstall(app, app.getUid());
        }
    }
    private void dismissDialog5(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Ids resolve to 0 when the resource is absent, and the matching field then stays null.
     */
    private void initGuideViews() {
        int guideId= ResourceUtil.getId(context,
                "rl_guide");
        if(guideId !=0 && rootView != null){
            contentFrame = (FrameLayout) rootView.findViewById(guideId);
            if(contentFrame != null){
                contentFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleGuideClick();
                    }
                });
            }
        }
        int titleId = ResourceUtil.getId(context,
                "tv_app_add");
        if(titleId != 0){
            adTitleText = (TextView) rootView.findViewById(titleId);
        }
        int descId = ResourceUtil.getId(context,
                "tv_bt_add");
        if(descId != 0){
            adDescText = (TextView) rootView.findViewById(descId);
        }
    }

    /**
     * Returns true when a visible guide hint consumed the click. The description hint is checked
     * first, then the title text against the two localized strings.
     */
    private boolean handleGuideClick() {
        if(contentFrame != null && contentFrame.getVisibility() == View.VISIBLE &&
                adTitleText != null && adDescText != null){
            if(adDescText.getVisibility() == View.VISIBLE){
                adDescText.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                appPrefs.edit().putBoolean("add_multi_app", true).apply();
                return true;
            }
            if(adTitleText.getVisibility() == View.VISIBLE
                    && TextUtils.equals(adTitleText.getText().toString(), ResourceUtil.getString(context, "click_add_multi_app"))){
                adTitleText.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                appPrefs.edit().putBoolean("add_multi_app", true).apply();
                return true;
            }
            if(adTitleText.getVisibility() == View.VISIBLE
                    && TextUtils.equals(adTitleText.getText().toString(), ResourceUtil.getString(context, "click_start_multi_app"))){
                // Dismissing the start hint also sets has_entered, so the delayed guide from
                // setupGridView will not show afterwards.
                adTitleText.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                appPrefs.edit().putBoolean("add_multi_app", true).apply();
                appPrefs.edit().putBoolean("start_multi_app", true).apply();
                appPrefs.edit().putBoolean("has_entered", true).apply();
                return true;
            }
        }
        return false;
    }

    public static int channelIndex = 0;
}
