// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): its client for the Toutiao open
// platform (open.snssdk.com). That outside server is not reached: every post fails.
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TouTiaoStreamNet {
    private static TouTiaoStreamNet instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface NetCallBack {
        void onSuccess(String response);

        void onFailed(String error);
    }

    public static synchronized TouTiaoStreamNet getInstance(Context context) {
        if (instance == null) {
            instance = new TouTiaoStreamNet();
        }
        return instance;
    }

    public void post(String url, String params, final NetCallBack callBack) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailed("news server not reachable");
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
