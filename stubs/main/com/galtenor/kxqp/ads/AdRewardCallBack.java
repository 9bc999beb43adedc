// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): callback of rewarded-video ads.
package com.galtenor.kxqp.ads;

import android.view.ViewGroup;

public abstract class AdRewardCallBack {

    public void onAdLoaded(ViewGroup container, Ads_TongjiData data) {
    }

    public void onAdShow() {
    }

    public void onAdclick(Ads_TongjiData data) {
    }

    public void onAdClose() {
    }

    public void onComplete() {
    }

    public void onError(String errorMessage, int errorCode) {
    }

    public void onError(Ads_TongjiData data, String errorMessage, int errorCode) {
    }
}
