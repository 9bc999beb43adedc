package com.mibelor.maid.main.model;

import android.util.SparseArray;
import android.view.View;

import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.NativeAd;

/**
 * One slot of the home banner carousel: its view, the ad behind it (if any) and the texts the
 * carousel shows under it (0 title, 1 button label).
 */
public class BannerElement {
    /** Carousel position (banner id); the share banner comes after the b_total ad slots. */
    public int position;
    /** The "bl" slot index whose prefs configure this banner. */
    public int index;
    public int adIndex;
    /** How many fallback sources were tried; keeps their statistics apart. */
    public int tryIndex;
    public String pref;
    public View view;
    public NativeAd nativeAd;
    public AdsFactory factory;
    public boolean showAdLabel = true;
    public boolean shown;
    public SparseArray<String> texts = new SparseArray<String>();

    private int adSource;
    private int adFlagUpload;
    private String adBid;

    public BannerElement(int position) {
        this.position = position;
        this.index = position;
    }

    public int getAd_source() {
        return adSource;
    }

    public void setAd_source(int adSource) {
        this.adSource = adSource;
    }

    public int getAd_flag_upload() {
        return adFlagUpload;
    }

    public String getAd_bid() {
        return adBid;
    }

    /** Takes source, upload flag and bid from the factory that now serves this slot. */
    public void cloneBaseData(AdsFactory from) {
        adSource = from.getAd_source();
        adFlagUpload = from.getAd_flag_upload();
        adBid = from.getAd_bid();
    }

    /** Takes source, upload flag and bid from the own-server banner record. */
    public void cloneBaseData(AdTracker from) {
        adSource = from.getAd_source();
        adFlagUpload = from.getAd_flag_upload();
        adBid = from.getAd_bid();
    }
}
