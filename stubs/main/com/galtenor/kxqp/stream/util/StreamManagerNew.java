// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): loads a channel feed. The feed is
// empty: the request is reported, then answered with the "nothing to show" error "1".
package com.galtenor.kxqp.stream.util;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;

public class StreamManagerNew {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void getStreamList(Context context, final int plat, final int channel, final NewsCallBackChild callBack) {
        if (callBack == null) {
            return;
        }
        final StreamAd streamAd = new StreamAd(plat, callBack);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStreamRequest(plat, channel);
                callBack.onError(streamAd, "1");
            }
        });
    }
}
