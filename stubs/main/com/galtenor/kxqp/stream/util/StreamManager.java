// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): the home-screen news header. The
// feed is empty, so parseNews answers with an error; lists the app caches are kept in memory per
// platform and handed back on request.
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galtenor.kxqp.stream.impl.NewsCallBack;
import com.galtenor.kxqp.stream.impl.StreamAd;

import java.util.ArrayList;
import java.util.List;

public class StreamManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static StreamManager instance;
    private final SparseArray<List<?>> cache = new SparseArray<List<?>>();

    public static synchronized StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    public void parseNews(Context context, final NewsCallBack callBack) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError("no news");
            }
        });
    }

    public synchronized void cacheStream(Context context, int plat, List<?> list) {
        if (list != null) {
            cache.put(plat, new ArrayList<Object>(list));
        }
    }

    /** Hands a cached list of the request's platform to the callback, if there is one. */
    public void getStreamCache(Context context, final NewsCallBack callBack, final StreamAd streamAd) {
        final List<?> list;
        synchronized (this) {
            list = streamAd == null ? null : cache.get(streamAd.plat);
        }
        if (callBack == null || list == null || list.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onGetNews(list, streamAd);
            }
        });
    }

    /** The cached list of the request's platform, or null. */
    public synchronized List<?> getStreamPositionCache(Context context, StreamAd streamAd, int pageType) {
        return streamAd == null ? null : cache.get(streamAd.plat);
    }

    public void removeDelayedMsg() {
    }
}
