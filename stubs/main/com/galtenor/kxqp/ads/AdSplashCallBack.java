// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): callback of splash ads.
package com.galtenor.kxqp.ads;

import android.view.ViewGroup;

public abstract class AdSplashCallBack {

    public void onAdLoaded(ViewGroup view, Ads_TongjiData data) {
    }

    public void onAdclick(Ads_TongjiData data) {
    }

    public void onAdDismissed() {
    }

    public void onError(String errorMessage, int errorCode) {
    }

    /** type 0 reports a request, 1 a response, each with the network's status code and name. */
    public void onGetStatusCode(int statusCode, int type, String adsName) {
    }

    public void finishSplash() {
    }
}
