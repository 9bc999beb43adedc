package com.mibelor.maid.main.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of news channel pages on the home screen (one StreamChannelFragment per channel).
 */
public class ChannelViewPager extends ViewPager {

    public ChannelViewPager(Context context) {
        super(context);
    }

    public ChannelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
