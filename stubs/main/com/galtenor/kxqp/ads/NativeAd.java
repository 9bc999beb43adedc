// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): a single native (banner) ad. It never
// gets an ad: applyNativeAd reports "no fill" to the callback. A test may deliver the ad's own
// events (a load, a click) itself through lastCallback.
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd {
    /** For tests only: the callback of the latest applyNativeAd. */
    public static AdCallBack lastCallback;
    protected AdsFactory factory;
    protected Context context;
    protected String ad_title;
    private int ad_source;
    private int adLoadCount = 1;
    private boolean awardType;

    public NativeAd(AdsFactory factory) {
        this.factory = factory;
        if (factory != null) {
            ad_source = factory.getAd_source();
        }
    }

    public void applyNativeAd(Context context, final AdCallBack callback) {
        this.context = context;
        lastCallback = callback;
        if (callback == null) {
            return;
        }
        AdsFactory.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(AdsFactory.NO_FILL, AdsFactory.NO_FILL_CODE);
            }
        });
    }

    public void registerForViewInteraction(View container, List<View> views) {
    }

    /** Reports an impression; nothing is shown here. */
    public void whenShow() {
    }

    public String getAd_title() {
        return ad_title;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return factory == null ? 0 : factory.getAd_flag_upload();
    }

    public String getAd_bid() {
        return factory == null ? null : factory.getAd_bid();
    }

    public void setAdLoadCount(int adLoadCount) {
        this.adLoadCount = adLoadCount;
    }

    public void setAwardType(boolean awardType) {
        this.awardType = awardType;
    }

    public void destroy() {
        context = null;
    }
}
