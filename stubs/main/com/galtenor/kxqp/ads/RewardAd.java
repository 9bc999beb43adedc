// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): a rewarded video. It never gets a
// video: applyReward reports "no fill" to the callback, so no reward is ever completed.
package com.galtenor.kxqp.ads;

import android.content.Context;

public class RewardAd {
    private final AdsFactory factory;

    public RewardAd(AdsFactory factory) {
        this.factory = factory;
    }

    public void applyReward(Context context, final AdRewardCallBack callback) {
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
}
