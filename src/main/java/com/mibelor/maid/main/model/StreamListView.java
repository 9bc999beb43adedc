package com.mibelor.maid.main.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The news stream list. Below a title bar (setTitleBarY, screen y) that stays on top of it,
 * touches above the bar line are left to the bar while the header is enabled.
 */
public class StreamListView extends ListView {
    /** Off when the list sits in the home screen, whose bars handle their own touches. */
    public boolean headerEnabled = true;
    private int titleBarY;

    public StreamListView(Context context) {
        super(context);
    }

    public StreamListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleBarY(int y) {
        titleBarY = y;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (headerEnabled && ev.getRawY() < titleBarY) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
