// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): statistics record of one ad event
// ("tongji"): the ad source (supplier) and the ad kind.
package com.galtenor.kxqp.ads;

public class Ads_TongjiData {
    public int supplier;
    public int type;

    public Ads_TongjiData(int supplier, int type) {
        this.supplier = supplier;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Ads_TongjiData{supplier=" + supplier + ", type=" + type + "}";
    }
}
