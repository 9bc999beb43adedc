package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mibelor.maid.main.DefaultComponent;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.JrttNewsActivity;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.ads.AdListCallBack;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.Channel;
import com.galtenor.kxqp.ads.NativeListAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A list ad whose items are the channels added through addChannel. Nothing is fetched remotely,
 * and each position maps to one channel.
 */
public class CpuIconListAd extends  NativeListAd{
    public ArrayList<Channel> channels=new ArrayList<>(2);
    public static final Ads_TongjiData tongjiData=new Ads_TongjiData(7,1);
    public CpuIconListAd(AdsFactory adsFactory){
        super(adsFactory);
    }

    @Override
    public void applyNativeAd(Context context, AdListCallBack callback) {
        Log.v("CpuIconListAd","applyNativeAd");
        setContext(context);
        setCallback(callback);
        // Reports success at once with a null ad and the shared statistics record, because the
        // items already exist as channels.
        callback.onAdLoaded(null, tongjiData);
    }

    @Override
    public void initElement(int position) {
        // A position past the end of the channel list leaves the previous title and icon
        // unchanged.
        if (position<channels.size()){
            Channel channel=channels.get(position);
            ad_title=channel.channel_name;
            ad_iconUrl="new_title_icon";
            DefaultComponent.refresh();
        }

    }

    @Override
    public void registerForViewInteraction(View container, List<View> views) {

    }

    /**
     * Holds the previous and latest click times. It is shared by every listener this instance
     * creates, so the 450 ms window covers all positions together.
     */
    private long[] clickTimes=new long[2];
    @Override
    public void registerForViewInteraction(View container, List<View> views, final int position) {
        Log.v("CpuIconListAd", "registerForViewInteraction:");
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated clicks within 450 ms
                clickTimes[0]=clickTimes[1];
                clickTimes[1]= System.currentTimeMillis();
                if(clickTimes[1]-clickTimes[0]<450){
                    return;
                }
                openChannel(position);
            }
        };
        // With no child views given, the whole container takes the click; otherwise only the
        // listed views do.
        if(container!=null){
            if(views==null||views.isEmpty()){
                container.setOnClickListener(listener);
            }else {
                for (int j=0;j<views.size();j++){
                    views.get(j).setOnClickListener(listener);
                }
            }
        }else{
            Log.e("CpuIconListAd","view==null:");
        }
    }

    private void openChannel(int position) {
        // The click day is stored before the network check, so isNotClickedToday turns false even
        // when nothing opens.
        recordClickDay(context);
        if(callback!=null){
            callback.onAdclick(tongjiData, this, position);
        }
        if (position<channels.size()){
            Channel channel=channels.get(position);
            if (!DeviceIdUtils.isNetworkAvailable(context)) {
                int id = context.getResources().getIdentifier("network_error_retry", "string",
                        context.getPackageName());
                if (id != 0)
                    Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
                return;
            }
            // MODE_MULTI_PROCESS exists only from API 11; older releases get mode 0.
            SharedPreferences prefer=context.getSharedPreferences("jrttStream",Build.VERSION.SDK_INT>=11?Context.MODE_MULTI_PROCESS:0);
            String strJrttNewsAndChannels="";
            GlobalConfig.getDisplayStyle(context);
            String jrttNewsAndChannels= prefer.getString("jrttNewsAndChannels", strJrttNewsAndChannels);
            Intent intent;
            // A non-empty cached channel string opens JrttNewsActivity; the channel's url and name
            // are passed only on the other path.
            if(!TextUtils.isEmpty(jrttNewsAndChannels)){
                Log.v("CpuIconListAd", "start  Jrtt");
                intent=new Intent(context, JrttNewsActivity.class);
            }else{
                Log.v("CpuIconListAd","start  CpuAD");
                intent = new Intent("show_cpuad");
                intent.putExtra("cpu_url", channel.url);
                intent.putExtra("channel",channel.channel_name);
                // Limiting the action intent to this package keeps "show_cpuad" inside this app.
                intent.setPackage(context.getPackageName());
            }
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isValidOfNative() {
        return false;
    }

    public  static boolean isNotClickedToday(Context context){

        if(lastClickDay==-2){
            SharedPreferences prefer=context.getSharedPreferences("adSwitcher",Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
            lastClickDay=prefer.getInt("last_cpu_icon_click_day",-1);
        }
        // Only the day of the year is compared, not the year. The stored default -1 never matches
        // a real day.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR)!= lastClickDay;
    }

    public static void recordClickDay(Context context){
        SharedPreferences prefer=context.getSharedPreferences("adSwitcher",Build.VERSION.SDK_INT<11?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        int dayOfYear=Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // commit() writes synchronously before the cached day is updated.
        prefer.edit().putInt("last_cpu_icon_click_day", dayOfYear).commit();
        lastClickDay=dayOfYear;
    }

    // -2 means not yet read from preferences
    public static int lastClickDay=-2;

    public CpuIconListAd addChannel(Channel channel) {
        // Channels already present, by equals, are skipped, so count always equals the list size.
        if(!channels.contains(channel)){
            channels.add(channel);
            count=channels.size();
        }
        return this;
    }

    @Override
    public void setPlaceId(int adPlaceId) {

    }

    @Override
    public void unRegisterForViewInteraction(View container, List<View> views) {

    }

    @Override
    public void unRegisterForViewInteraction(View container, List<View> views, int position) {

    }

    @Override
    public void destroy() {

    }
}
