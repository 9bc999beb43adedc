// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): one feed request of a platform.
// The feed is empty: loading more pages always fails.
package com.galtenor.kxqp.stream.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class StreamAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Feed platform: 1 Toutiao news, 2 and 3 the SDK's own info/ad feeds. */
    public int plat;
    private final NewsCallBack callBack;

    public StreamAd(int plat, NewsCallBack callBack) {
        this.plat = plat;
        this.callBack = callBack;
    }

    public void loadMoreInfo() {
        if (callBack instanceof NewsCallBackChild) {
            final NewsCallBackChild child = (NewsCallBackChild) callBack;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    child.onLoadMoreFailed();
                }
            });
        }
    }

    /** Whether item position of the feed is an ad; the feed holds no items. */
    public boolean isAd(int position) {
        return false;
    }

    /** Reports that an item's view came on screen. */
    public void expouseView(View view, int position) {
    }
}
