// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): callback of a feed request.
package com.galtenor.kxqp.stream.impl;

import java.util.List;

public abstract class NewsCallBack {

    public void onGet(StreamAd streamAd, int plat) {
    }

    public void onGetSuccess(StreamAd streamAd, int size) {
    }

    public void onGetNews(List<?> list, StreamAd streamAd) {
    }

    public void onClick(StreamAd streamAd, int plat) {
    }

    public void onError(String errorMsg) {
    }

    public void onUseCache(StreamAd streamAd, int plat) {
    }

    public void onFailAndUseCache(StreamAd streamAd) {
    }
}
