// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): a native ad holding a list of items
// (icon + title each). The network list never fills: applyNativeAd reports "no fill" and count
// stays 0. Subclasses (the app's own list ads) fill the protected fields themselves.
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeListAd extends NativeAd {
    protected AdListCallBack callback;
    protected String ad_iconUrl;
    protected int count;
    /** File name of an APK the ad downloaded (empty when none). */
    public String apkName = "";

    public NativeListAd(AdsFactory factory) {
        super(factory);
    }

    public void applyNativeAd(Context context, final AdListCallBack callback) {
        setContext(context);
        setCallback(callback);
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

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(AdListCallBack callback) {
        this.callback = callback;
    }

    /** Makes item position the current one for getAd_title / getAd_iconUrl. */
    public void initElement(int position) {
    }

    public int getCount() {
        return count;
    }

    public String getAd_iconUrl() {
        return ad_iconUrl;
    }

    public boolean isValidOfNative() {
        return count > 0;
    }

    public void setPlaceId(int adPlaceId) {
    }

    @Override
    public void registerForViewInteraction(View container, List<View> views) {
    }

    public void registerForViewInteraction(View container, List<View> views, int position) {
    }

    public void unRegisterForViewInteraction(View container, List<View> views) {
    }

    public void unRegisterForViewInteraction(View container, List<View> views, int position) {
    }

    @Override
    public void destroy() {
        callback = null;
        super.destroy();
    }
}
