package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mibelor.maid.main.model.SplashAdManager;
import com.galtenor.kxqp.ads.AdSplashCallBack;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.SplashAd;

public class AppShortcutGridAdapter extends BaseShortcutAdapter{
    private static final String TAG = "AppShortcutGridAdapter";
    protected Context mContext;

    public int splashPostion;

    private SettingStore statistics;

    // 开屏广告回调：记录展示、点击及状态码统计，结束后启动游戏
    public class SplashAdCallback extends AdSplashCallBack implements SplashAdManager.OpenCallback {
        public View splashView;
        public SplashAd splashAd;
        public boolean clicked;
        public long lastClickTime;
        public SplashAdManager.SplashCountDown holder;
        public boolean clickHandled = false; // 标志位，防止重复处理点击
        public AppInfo adData;



        @Override
        public synchronized void finishSplash() {
            // isOpening is checked and cleared first, so repeated calls within one opening start
            // the game only once; synchronized keeps two threads from both passing the check.
            if (holder.isOpening) {
                holder.isOpening = false;
                clicked = false;
                if(holder != null) {
                    if(holder.skipLayout != null) {
                        holder.skipLayout.setVisibility(View.GONE);
                    }
                    if (holder.fullDialog != null) {
                        startGameNew(holder.adData,splashView);
                    }
                }
            }
        }

        @Override
        public void onAdDismissed() {
            if(mContext == null){
                return;
            }
            finishSplash();
        }

        @Override
        public void onAdLoaded(ViewGroup container, Ads_TongjiData tjData) {
            if(mContext == null){
                return;
            }
            if (splashAd != null) {
                Log.v(TAG, "splash ad source:" + splashAd.getAd_source());
            }
            // 重置点击处理状态
            clickHandled = false;
            if(holder != null){
                holder.adType = splashAd.getAd_source();
                holder.showSplash(adData);
            }
            int sid = 0;
            String adSp = InitFactory.getPref("sl", splashPostion);
            // MODE_MULTI_PROCESS from Honeycomb on, so other processes reading "adSwitcher" pick
            // up these values.
            SharedPreferences preferences = mContext.getSharedPreferences("adSwitcher",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE :
                            Context.MODE_MULTI_PROCESS);
            // A successful load resets this position's failure count to 0 and stamps the load
            // time, both keyed by the prefix from InitFactory.getPref("sl", splashPostion).
            preferences.edit().putInt(adSp + "failedcount", sid).commit();
            preferences.edit().putLong(adSp + "lasttime", System.currentTimeMillis()).commit();
            // Falls back to a freshly initialised store when statistics is unset; that store is
            // not kept, so each such call creates another. A stored count of 4 becomes 5.
            if (splashAd != null) {
                SettingStore store;
                int count;
                if(statistics != null){
                    store = statistics;
                    count = statistics.getShowCount(splashAd.getAd_source(),splashPostion);
                } else {
                    if(mContext == null){
                        return;
                    }

                    store = SettingStoreFactory.create();
                    store.init(mContext);
                    count = store.getShowCount(splashAd.getAd_source(),splashPostion);
                }
                count = count + 1;
                store.setShowCount(count,
                        splashAd.getAd_source(),splashPostion);
            }

        }

        @Override
        public void onAdclick(Ads_TongjiData tjData) {
            // 设置防重名机制，防止快速连续点击
            if(mContext == null){
                return;
            }
            // A click acts only when more than 1000 ms have passed since the previous click and
            // none has been handled since the last load; clickHandled is cleared only in
            // onAdLoaded, so each loaded ad handles at most one click.
            if(System.currentTimeMillis() - lastClickTime > 1000 && !clickHandled){
                clicked = true;
                clickHandled = true; // 设置已处理标志
                holder.showSplash(holder.adData);
            }
            // Updated on every click, ignored ones too, so clicks arriving every 500 ms keep the
            // window closed.
            lastClickTime = System.currentTimeMillis();
            
            // The click count still grows for every click, including those the debounce ignored.
            if (splashAd != null) {
                int count;
                SettingStore store;
                if(statistics != null){
                    store = statistics;
                    count = statistics.getClickCount(splashAd.getAd_source(),splashPostion);
                } else {
                    store = SettingStoreFactory.create();
                    store.init(mContext);
                    count = store.getClickCount(splashAd.getAd_source(),splashPostion);
                }
                count += 1;
                store.setClickCount(count,
                        splashAd.getAd_source(),splashPostion);
            }
            
        }

        @Override
        public void onError(String info, int code) {
            if(mContext == null){
                return;
            }
            Log.e(TAG,"errorMessage:"+ info+"    errorCode:" +code);
            if(holder != null){
                holder.showSplash(adData);
                // On failure the splash is still shown and the opening is scheduled 200 ms later.
                holder.openAfterDelay(200L);
            }
        }

        @Override
        public void onGetStatusCode(int statusCode, int type, String ads_name) {
            if(mContext == null){
                return;
            }
            // Created once and kept in the field, so later show and click counts reuse this store.
            if(statistics == null){
                statistics = SettingStoreFactory.create();
                statistics.init(mContext);
            }
            // type 0 counts requests and 1 counts responses, per ad name and status code; other
            // types are ignored.
            if(type == 0){
                int count = statistics.getRequestStatusCount(ads_name,statusCode);
                statistics.setRequestStatusCount(ads_name,statusCode,count + 1);
            } else if(type == 1){
                int count = statistics.getResponseStatusCount(ads_name,statusCode);
                statistics.setResponseStatusCount(ads_name,statusCode,count + 1);
            }
        }
    }

    // 以下为各类列表项的视图缓存
    private class AppHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        ImageView maskIcon;
        TextView title;
        AppInfo appInfo;
    }

    private class IconTextHolder {
        LinearLayout root;
        ImageView icon;
        TextView title;
    }

    private class MenuHolder {
        LinearLayout root;
        ImageView icon;
        TextView title;
    }

    private class BadgeItemHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        TextView title;
    }

    private class GameHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        ImageView maskIcon;
        AppInfo appInfo;
        TextView title;
        ImageView extraIcon;
        AppInfo stateInfo;
        int position;
    }

    private class RecommendHolder {
        LinearLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        TextView title;
        ImageView extraIcon;
    }

    private class ListItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView cornerIcon;
        ImageView stateIcon;
        TextView title;
        ImageView extraIcon;
        ImageView labelIcon;
        ImageView markIcon;
        ImageView arrowIcon;
        boolean checked;
    }
}
