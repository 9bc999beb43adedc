package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.GridItemView;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.galtenor.kxqp.pay.VipManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, ShortcutListener, AdListener {
    public static int channelIndex;
    private static final String TAG = "MainFragment";

    private AppShortcutGridAdapter adapter;

    private ArrayList<AppInfo> activityIconList;

    private Context context;
    private Activity activity;
    private Resources resources;
    private SharedPreferences userPrefs;
    public AppInfo selectedItem;

    private DownloadController bannerView;

    private RecommAdapter adLoader;

    private GridPagerAdapter bottomBar2;

    /**
     * showDialog "3" makes the left button inert so only the right button closes the dialog; "2",
     * any other value or null lets the left button dismiss.
     */
    private void showPopupFromBundle(Bundle data) {
        String htmlUrl = (String) data.get("url");
        float size = data.getFloat("size", 0f);
        String showDialogTimeSpan = (String) data.get("showDialog");
        final int mode ;
        if(TextUtils.equals(showDialogTimeSpan, "2")){
            mode = 0 ;
        }else if(TextUtils.equals(showDialogTimeSpan, "3")){
            mode = 1 ;
        }else {
            mode = 0 ;
        }
        Dialog dialog = ApkUpdateUtils.getNoticeDialog(context, data, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (mode == 1) {

                } else if (mode == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Dismisses before registering the download receiver, so the dialog is gone
                // whichever way registration goes.
                registerDownloadReceiver();
            }

        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Shown only on a live Activity, since adding a window for a finishing one fails;
        // non-cancelable so only the buttons close it.
        if(dialog != null && context instanceof Activity && !((Activity) context).isFinishing()){
            dialog.setCancelable(false);
            dialog.show();

        }
    }



    private void bindClickTag(View bindClick,int tag){
        // Null views are ignored so callers can pass optional views directly.
        if(bindClick ==null){
            return;
        }
        bindClick.setOnClickListener(this);
        bindClick.setTag(tag);
    }

    private void setLayoutSize(View view, int w, int h) {
        // The view must sit in a LinearLayout, or this cast throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        view.setLayoutParams(layoutParams);
    }



    /**
     * 设置公用快捷boxItem的显示
     */

    private void setupItemVisibility(View view, String configName, String value) {
        // getIdentifier returns 0 for an unknown name, so a missing id leaves the view untouched;
        // value must be non-null.
        int nodeid = resources.getIdentifier(configName, "id", context.getPackageName());
        if (nodeid > 0) {
            TextView ID_GameName = (TextView) view.findViewById(nodeid);
            if (ID_GameName == null) return;

            // The name view's parent must be a RelativeLayout, or this cast throws.
            RelativeLayout BoxName = (RelativeLayout) ID_GameName.getParent();
            if (value.equals("taskmanager")) {
                BoxName.setVisibility(View.VISIBLE);

            } else if (value.equals("editCode")) {
                SharedPreferences flagForLoginPreferences = context.getSharedPreferences("hello",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                boolean isFromNewAppDownLoadLogin = flagForLoginPreferences.getBoolean("new_usr", false);
                if (PayUtil.isPaidOrLegacy(context) || (!PayUtil.isPayEnabled(context) && !isFromNewAppDownLoadLogin) || !TextUtils.isEmpty(ShareUtil.getInstance().getOtherShareCode(context)) || ShareUtil.getInstance().canShowFreeTrial(context)) {
                    BoxName.setVisibility(View.GONE);
                }
            }
            BoxName.setTag(value);
            BoxName.setOnClickListener(new ImportTask());
        }
    }

    /**
     * Queries the server only when logged in and no offline notice is pending; JSON errors and
     * network failures are only logged.
     */
    private  void checkDifferentLogin(final SharedPreferences sPreferences){
        boolean isLogin = UserInfoPrefs.getInstance().getEncryptedBoolean(sPreferences,UserPrefKeys.LOGIN_STATE);
        boolean showDialog = userPrefs.getBoolean("OFFLINE_NOTICE",false);
        if (isLogin && !showDialog) {
            String userInfo = RequestParamsBuilder.getInstance().buildSessionJson(sPreferences,context);
            // An empty session JSON shows a server-error toast and sends no request.
            if(TextUtils.isEmpty(userInfo)){
                String serException = ResourceUtil.getString(context,"server_exception");
                ToastUtil2.show(context,serException);
                return;
            }
            String params = AesCrypto.encryptWithDefaultKey(userInfo);
            HttpRequester.getInstance().post("https://api.example/difflogin.php", params, new HttpRequester.ResultCallback() {

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // Only flags 2, 1, 0 and 3 are handled; any other value, or a missing flag
                        // (optInt gives 0), falls through to the "missing parameter" log or does
                        // nothing.
                        int flag = object.optInt("flag"); //用户登录接口状态  1 无其他设备登录 0 缺少必要的参数 2 异地登录 3 未查到该账号登录的信息
                        Log.d(TAG, "flag = " + flag);
                        int vip = object.optInt("vip");
                        Log.d(TAG,"v_p_"+vip);
                        if (flag == 2) {
                            if (userPrefs == null) {
                                userPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            }
                            // Setting OFFLINE_NOTICE makes later calls skip the request entirely,
                            // because the check above requires it to be false.
                            userPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                            // Clearing queued message 27 first keeps exactly one pending notice
                            // even if several responses arrive.
                            handler.removeMessages(27);
                            handler.sendEmptyMessage(27);
                        } else if (flag == 1) { //无其他设备登录该账号
                            UserInfoPrefs.getInstance().putEncryptedInt(userPrefs,"USER_V001",vip);
                            Log.d(TAG,"无其他设备登录该账号");
                            String userId = UserInfoPrefs.getInstance().getUserId(context);
                            // The unscoped DUE_321_TIME is copied into the per-user key before the
                            // next line removes it; swapping the two lines would store 0 instead.
                            userPrefs.edit().putInt(userId+"DUE_321_TIME", userPrefs.getInt("DUE_321_TIME",0)).apply();
                            userPrefs.edit().remove("DUE_321_TIME").apply(); //删除DUE_TIME
                            // vip 1 and vip 0 need nothing beyond storing USER_V001 above; 4 means
                            // expired, and any other value is checked against the remaining days.
                            if(vip == 1){
                            }else if(vip == 0){

                            }else {
                                if(vip==4){ //会员到期,显示过期弹窗逻辑
                                    // The per-user key is set to 4 before the shown-check, so it
                                    // is recorded even when the popup is skipped.
                                    userPrefs.edit().putInt(userId+"DUE_321_TIME", 4).apply();
                                    // HASEXPIRATION == 2 means the expiry popup was already shown;
                                    // arg1 0 marks the message as the expiry case rather than a
                                    // day count.
                                    boolean hasExpiration = userPrefs.getInt(userId + "HASEXPIRATION",0) == 2;
                                    if(hasExpiration){ //如果过期弹窗已经显示,则不再显示
                                        return;
                                    }
                                    Log.d(TAG,"----到期----");
                                    Message msg = handler.obtainMessage(33);
                                    msg.arg1 = 0;
                                    handler.removeMessages(33);
                                    handler.sendMessage(msg);
                                }else {
                                    if (UserInfoPrefs.getInstance().isVip(context)) { //最后几天提醒
                                        String yearTime = object.optString("current", "0");
                                        String endTime = object.optString("endtime", "0");
                                        int lastTime = calcDaysLeft(yearTime, endTime);
                                        Log.d(TAG,"lastTime = "+lastTime);
                                        // Only 1 to 3 days left triggers the reminder, with arg1
                                        // carrying the count (e.g. 2 days gives arg1 = 2); any
                                        // other result stores 0.
                                        if(lastTime > 0 && lastTime <=3){  //提醒最后几天
                                            Log.d(TAG,"----最后几天----");
                                            userPrefs.edit().putInt(UserInfoPrefs.getInstance().getUserId(context)+"DUE_321_TIME",lastTime).apply();
                                            boolean hasExpiration = userPrefs.getInt(userId + "HASEXPIRATION",0) == 0;
                                            if(hasExpiration){//为0代表没有显示最后几天提醒弹窗
                                                 Message msg = handler.obtainMessage(33);
                                                 msg.arg1 = lastTime;
                                                 handler.removeMessages(33);
                                                 handler.sendMessage(msg);
                                            }
                                        }else {
                                            userPrefs.edit().putInt(UserInfoPrefs.getInstance().getUserId(context)+"DUE_321_TIME",0).apply();
                                        }
                                    }else {
                                        Log.d(TAG,"is not vip");
                                    }
                                }
                            }
                        } else if (flag == 0) {
                            Log.d(TAG,"缺少必要的参数没有上传");
                        } else if(flag == 3){
                            Log.d(TAG,"未查到该账号登录的信息");
                            // An unknown account resets the stored vip level and local user data
                            // before switching account, so no stale membership survives.
                            UserInfoPrefs.getInstance().putEncryptedInt(userPrefs,"USER_V001",0);
                            RequestParamsBuilder.getInstance().clearLocalUserInfo(userPrefs,context);
                            onSwitchAccount();
                            String tips = ResourceUtil.getString(context,"can_not_find_current_useing_account");
                            if(!TextUtils.isEmpty(tips)){
                                ToastUtil2.show(context,tips);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "json exception");
                    }
                }

                @Override
                public void onError(String info) {
                    Log.d(TAG, "onFailed info = " + info);
                }
            });
        }
    }

    class DayRefreshTask implements Runnable {
        @Override
        public void run(){
            handler.sendEmptyMessage(1);
        }
    }

    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    public View contentView;

    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();

    private static final int MSG_ICON_RENDER = 8;

    final Runnable showMainRunnable = new Runnable(){
        @Override
        public void run(){
            Log.v(TAG, "showMainRunnable");
            setupSplashUi();
        }
    };

    private DrawerLayout drawerLayout; // 抽屉式菜单

    private boolean iconPaused = false;

    private void markIconInstalled(AppInfo item, int appIndex){
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(activity);
        final int appIndexFinal = appIndex;
        checkMaxUid(appIndex);
        GameInfo gameInfo = versionManager.findAppEntry(item.getAppPackageName(), appIndexFinal);
        if(gameInfo != null) {
            for(int a = 0 ; a < bottomBar2.getGridViewListSize() ; a++ ){
               GridItemView gridItemView =  bottomBar2.getGridView(a);
               // Grid tags must hold the app index as a numeric value, or parseInt throws; every
               // matching grid item is marked.
               if( Integer.parseInt( gridItemView.getTag().toString()) == appIndex ){
                   gridItemView.checked = true;
                   AppConfig.iconChanged = true;
                   iconPaused = true;
               }
            }
            String name = gameInfo.name; //应用名称
            String iconPath = gameInfo.iconPath; //应用图标路径
            Message msg = handler.obtainMessage(MSG_ICON_RENDER);
            // The render message carries name and icon path in that order, with the app index in
            // arg1.
            msg.obj = new String[]{name, iconPath};
            msg.arg1 = appIndexFinal;
            handler.sendMessage(msg);
        }
    }

    private void removeOfflineApp(AppInfo offItem, boolean restart, boolean refresh){
        if (appList == null || offItem == null) {
            return;
        }
        // Removes only the first entry with the same package name, compared case-sensitively.
        Iterator<AppInfo> iterator = appList.iterator();
        while (iterator.hasNext()) {
            AppInfo item = iterator.next();
            if (item.getAppPackageName().equals(offItem.getAppPackageName())) {
                iterator.remove();
                break;
            }
        }
        final String packageName = offItem.getAppPackageName();
        NotificationManager mNoticManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game id must parse as an int, since it doubles as the notification id; a non-numeric
        // id throws here.
        mNoticManager.cancel(Integer.parseInt(offItem.getGameId()));
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        versionManager.submitOrder(packageName);
        if (adapter != null) {
            adapter.setOffLineData(appList);
            // Pass refresh as false to update the adapter's data without redrawing yet.
            if (refresh) {
                adapter.notifyDataSetChanged();
            }
        }
        if (restart) {
            // Relaunches the package under uid 0.
            PlatformSdk.getInstance().startAppByUid(context, packageName, 0);
        }

    }

    private void parseActivityIcons(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Log.d(TAG, "jsonObject = " + jsonObject);
            Log.d(TAG, "appAdapter = " + adapter);
            JSONArray activityArray = jsonObject.optJSONArray("activityIcon");
            Log.d(TAG, "activityArray = " + activityArray);
            // A missing or empty array clears the adapter's activity icons, notifying only if
            // there were some to remove.
            if (activityArray == null || activityArray.length() == 0) {
                if (adapter != null) {
                    List<AppInfo> itemList = adapter.getActivityIconList();
                    if (itemList != null && itemList.size() != 0) {
                        adapter.setActivityIconList(new ArrayList<AppInfo>());
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }

            activityIconList = new ArrayList<AppInfo>();


            for (int i = 0; i < activityArray.length(); i++) {
                JSONObject iconObject = activityArray.optJSONObject(i);
                Log.d(TAG, "iconObject=" + iconObject);

                String type = iconObject.optString("type");

                // 有adapter时只处理类型6和11的活动位
                if (adapter != null && !"6".equals(type) && !"11".equals(type)) {
                    continue;
                }

                AppInfo item = new AppInfo(context);
                String iconId = null;
                if ("6".equals(type)) {
                    // Type 6 and 11 entries are skipped for paid, legacy or premium users and
                    // whenever the install dialog should not show.
                    if (!ShareUtil.getInstance().shouldShowInstallDialog(context) || PayUtil.isPaidOrLegacy(context) || VipManager.isPremium(context)) {
                        continue;
                    }
                    // Type 6 with subType 2, and type 11 with an adapter, are handed to
                    // handleActivityIcon and never enter the list.
                    if ("2".equals(iconObject.optString("subType")) && adapter != null) {
                        adapter.needActivityIcon = true;
                        iconId = iconObject.optString("iconId");
                        handleActivityIcon(type, iconId);
                        continue;
                    }
                } else if ("11".equals(type)) {
                    if (!ShareUtil.getInstance().shouldShowInstallDialog(context) || PayUtil.isPaidOrLegacy(context) || VipManager.isPremium(context)) {
                        continue;
                    }
                    if (adapter != null) {
                        adapter.needActivityIcon = true;
                        iconId = iconObject.optString("iconId");
                        handleActivityIcon(type, iconId);
                        continue;
                    }
                }

                Log.d(TAG,"TYPE = " + type);
                item.setType(type);                                      // 活动位类型
                item.setSubType(iconObject.optString("subType"));
                item.setIndex(iconObject.optString("index"));            // 活动位排序
                item.setGameId(iconObject.optString("iconId"));          // 活动位app_id
                item.setAppName(iconObject.optString("iconName"));       // 活动位名称
                item.setIconPath(iconObject.optString("iconPath"));      // 活动位图标
                item.setUrl(iconObject.optString("url"));// 活动位的url
                activityIconList.add(item);
            }

            Log.d(TAG, "activityList size = " + activityIconList.size());
            if (activityIconList.size() > 0) {
                // 根据index的值从大到小排序
                Collections.sort(activityIconList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo e1, AppInfo e2) {
                        try{
                            return (Integer.valueOf(e2.getIndex()) - Integer.valueOf(e1.getIndex()));
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                            Log.d(TAG,"活动位icon排序出错, e1.getIndex():" + e1.getIndex()
                                    + " e2.getIndex()" + e2.getIndex());
                            return 0;
                        }
                    }
                });

                if (adapter != null) {
                    adapter.needActivityIcon = true;
                    //添加活动位
                    adapter.setActivityIconList(activityIconList);
                }
            }

            if (activityIconList.size() >= 0 && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception", e);
        }
    }

    // 列表中没有相同包名的应用时，添加该应用的副本并设置uid
    private boolean addOfflineApp(List<AppInfo> appList, AppInfo item, int index) {
        if (appList == null || item == null) {
            return false;
        }
        // setUid below acts on this new AppItem, not on the item the caller passed in.
        item = new AppInfo(item);
        boolean ret = false;
        boolean newAdd = true;
        for (int i = 0; i < appList.size(); i++) {
            // Package names match ignoring case; returns true only when the copy was actually
            // added.
            if (appList.get(i).getAppPackageName().equalsIgnoreCase(item.getAppPackageName())) {
                newAdd = false;
                break;
            }
        }
        if (newAdd) {
                item.setUid(index);
                appList.add(item);
                ret = true;
        }
        return ret;
    }

    private boolean canShowAds(){
        // Returns true only when a pending refresh was consumed; the flag is cleared afterwards,
        // so the next call returns false.
        if (AppConfig.pendingRefresh){
            refreshContent();
            // The banner is refreshed only while visible.
            if (bannerView !=null && bannerView.getVisibility() == View.VISIBLE) {
                bannerView.refresh();
            }
            AppConfig.pendingRefresh = false;
            return true;
        }
        return false;
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the app's own package-prefixed home-key action is handled; a null action is
            // ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                onHomeKeyPressed();
            }
        }
    }

    public  SplashAdCallback splashCallback = new SplashAdCallback();
    int loadCount = 0;
}
