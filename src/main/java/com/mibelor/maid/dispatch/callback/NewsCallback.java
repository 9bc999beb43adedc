/*
 * Handles NewsBean with the same filter-then-dispatch flow as MessageCallback, but with the type
 * fixed to PushItem.newsType. onNews ignores null or empty data and any nonzero status. It needs
 * the first item's period to cover the current time, then calls onNewsItem. Unless showEnabled is
 * false, it then marks the bean shown.
 */
package com.mibelor.maid.dispatch.callback;

import android.content.Context;
import android.util.Log;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.android.airpush.PushTiming;
import com.mibelor.maid.main.NewsBean;

import java.util.List;

public abstract class NewsCallback implements Callback {
    /**
     * Set this to false to let onNewsItem run without a show being recorded.
     */
    public boolean showEnabled = true;
    protected Context context;

    public NewsCallback(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.newsType;
    }

    public void onNews(NewsBean newsBean) {
        Log.d(TAG, "newsBean = " + newsBean);
        if (null == newsBean) {
            return;
        }
        List<NewsBean.DataBean> list = newsBean.getDataList();
        if (null == list || list.size() < 1) {
            return;
        }

        try {
            if (0 == newsBean.getStatus()) {
                NewsBean.DataBean dataBean = list.get(0);
                String strPeriod = dataBean.getPeriod();
                // If parsing or the time check throws, the catch ends the call, so neither
                // onNewsItem nor the show record runs.
                boolean result = PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod(strPeriod), true, 0L);
                Log.d(TAG, "news result = " + result);
                if (result) {
                    onNewsItem(newsBean, dataBean);

                    // show
                    if (showEnabled) {
                        // The write uses the bean's id, not the item's. A bean with several items
                        // therefore gets one show record.
                        PushDbHelper.getInstance(context).updateShowOrRead(PushItem.newsType,
                                newsBean.getId(), "show", 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    public abstract void onNewsItem(NewsBean newsBean, NewsBean.DataBean item);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);

    }

    private static final String TAG = "NewsCallBack";
}
