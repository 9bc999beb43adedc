// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): a content-union ("CPU") channel page.
// The network never answers with a page url: applyCpuAd reports "no fill" and url stays null. A test may deliver the
// network's answer itself through last and lastCallback.
package com.galtenor.kxqp.ads;

import android.content.Context;

public class CpuAd {
    /** For tests only: the latest CpuAd applied and its callback. */
    public static CpuAd last;
    public static AdCallBackImp lastCallback;
    /** Url of the channel page, set when the network answers. */
    public String url;
    private int channel;
    private int channelType;

    public CpuAd(AdsFactory factory) {
    }

    public void applyCpuAd(Context context, final AdCallBackImp callback) {
        last = this;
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

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannelType() {
        return channelType;
    }
}
