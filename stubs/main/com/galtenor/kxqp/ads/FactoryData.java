// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): default order of ad sources to try
// for a kind of ad. No network is present, so the order is empty.
package com.galtenor.kxqp.ads;

import android.content.Context;

import java.util.ArrayList;

public class FactoryData {

    public static ArrayList<Integer> getOrderAdsFactory(boolean refresh, Context context) {
        return new ArrayList<Integer>();
    }

    public static ArrayList<Integer> getOrderAdsFactory(boolean refresh, Context context, int kind) {
        return new ArrayList<Integer>();
    }
}
