// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): callback of native list ads.
package com.galtenor.kxqp.ads;

import android.view.ViewGroup;

public abstract class AdListCallBack {

    public void onAdLoaded(ViewGroup view, Ads_TongjiData data) {
    }

    public void onAdclick(Ads_TongjiData data, NativeListAd nativeAd, int position) {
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
