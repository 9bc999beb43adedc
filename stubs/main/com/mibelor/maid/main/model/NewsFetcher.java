// Stand-in for the news SDK's loader (Toutiao feed): it loads no news.
package com.mibelor.maid.main.model;

import android.content.Context;

public class NewsFetcher {
    private static NewsFetcher instance;
    private Context context;

    public static synchronized NewsFetcher getInstance() {
        if (instance == null) {
            instance = new NewsFetcher();
        }
        return instance;
    }

    public NewsFetcher with(Context context) {
        this.context = context;
        return this;
    }

    /** No feed is reachable, so nothing is delivered to the news callbacks. */
    public void loadNews(Context context) {
    }

    public void cancel() {
        context = null;
    }
}
