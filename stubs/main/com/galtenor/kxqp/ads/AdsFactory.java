// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): the factory of one ad network. The
// networks themselves are not here, so every ad it makes reports "no fill" through its callback.
package com.galtenor.kxqp.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdsFactory {
    static final String NO_FILL = "no fill";
    static final int NO_FILL_CODE = -1;
    private static Handler mainHandler;
    /** For tests only: the kinds of ad made so far (getAD's argument), oldest first. */
    public static final List<Integer> made = Collections.synchronizedList(new ArrayList<Integer>());

    private int ad_source;
    private int ad_flag_upload;
    private String ad_bid;

    /** Callbacks reach the caller later on the main thread, as a network answer would. */
    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /** 1 native ad, 3 and 6 native list ads, 4 splash ad, 5 content (CPU) ad, 8 rewarded video. */
    public Object getAD(int kind) {
        made.add(kind);
        switch (kind) {
            case 1:
                return new NativeAd(this);
            case 3:
            case 6:
                return new NativeListAd(this);
            case 4:
                return new SplashAd(this);
            case 5:
                return new CpuAd(this);
            case 8:
                return new RewardAd(this);
            default:
                return null;
        }
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    /** Version of the network jar; no jar is loaded here. */
    public String getJarVersion() {
        return "0";
    }

    public void resumAd() {
    }

    public void destory() {
    }
}
