// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): callback of a channel feed, with
// paging, exposure and statistics events. onError(streamAd, "1") means the feed had nothing.
package com.galtenor.kxqp.stream.impl;

import android.view.View;

import java.util.List;

public abstract class NewsCallBackChild extends NewsCallBack {

    public void onLoadMore(List<?> list) {
    }

    public void onLoadMoreFailed() {
    }

    public void onClick(boolean isAd) {
    }

    public void onError(StreamAd streamAd, String errorMsg) {
    }

    public void onErrorCode(String errorCode) {
    }

    public void onStreamRequest(int plat, int channel) {
    }

    public void onExposure(boolean isAd) {
    }

    public void onExposure(boolean isAd, View view, int position) {
    }
}
