// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): callback of single native/banner ads.
package com.galtenor.kxqp.ads;

import android.view.ViewGroup;

public abstract class AdCallBack {

    public void onAdLoaded(ViewGroup view, Ads_TongjiData data) {
    }

    public void onAdclick(Ads_TongjiData data) {
    }

    public void onError(String errorMessage, int errorCode) {
    }

    public void onDownloadSuccess(String apkPackageName) {
    }

    public void onInstallComplete() {
    }

    public void onProgress(int finishedBytes, int fileSize, NativeListAd nativeAd) {
    }

    public void onRequestInstall() {
    }
}
