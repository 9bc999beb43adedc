// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): a splash ad. It never gets an ad:
// applySplashAd leaves the container empty, shows no dialog and reports "no fill" to the callback.
package com.galtenor.kxqp.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;

public class SplashAd {
    private final int ad_source;
    /** Full-screen dialog the ad is shown in; null while no ad is shown. */
    public Dialog dialog;
    /** Whether the ad may end now (false while the host screen is in the background). */
    public boolean canJump;
    /** Set by the host while its screen is paused. */
    public boolean paused;

    public SplashAd(AdsFactory factory) {
        ad_source = factory == null ? 0 : factory.getAd_source();
    }

    public void applySplashAd(Context context, final AdSplashCallBack callback, RelativeLayout container) {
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

    public int getAd_source() {
        return ad_source;
    }

    /** Closes the ad's dialog, if one is showing. */
    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void destory() {
        close();
    }
}
