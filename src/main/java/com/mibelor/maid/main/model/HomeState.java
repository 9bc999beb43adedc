package com.mibelor.maid.main.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A bar of the home screen that slides between two top margins: the show stop (bar up, the news
 * stream list in front, "ready") and the hide stop (bar down, the content in front, "empty").
 * MainFragment.layoutBars sets the stops, moveTopBars moves the bars by drag distances.
 */
public class HomeState extends LinearLayout {
    /** Touches are passed to the touch listener while enabled. */
    public boolean enabled = true;
    /** Set by layoutBars when the show stop lies below the hide stop. */
    public boolean reversed;
    /** True while the news stream list (not a channel page) is shown. */
    public boolean streamMode = true;

    private int needMoveHeight;
    private int showStopMarginTop;
    private int hideStopMarginTop;
    private TouchListener touchListener;

    public interface TouchListener {
        void onTouchMove(MotionEvent ev);
    }

    public HomeState(Context context) {
        super(context);
    }

    public HomeState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public int getNeedMoveHeight() {
        return needMoveHeight;
    }

    public void setNeedMoveHeight(int height) {
        needMoveHeight = height;
    }

    public void setShowStopMarginTop(int marginTop) {
        showStopMarginTop = marginTop;
    }

    public void setHideStopMarginTop(int marginTop) {
        hideStopMarginTop = marginTop;
    }

    /** Places the bar at the given top margin at once. */
    public void moveTo(int marginTop) {
        ViewGroup.MarginLayoutParams params = params();
        if (params == null) {
            return;
        }
        params.topMargin = marginTop;
        setLayoutParams(params);
    }

    /** Moves the bar towards the show stop by the distance, not past it. */
    public void moveUp(float distance) {
        moveTowards(showStopMarginTop, distance);
    }

    /** Moves the bar towards the hide stop by the distance, not past it. */
    public void moveDown(float distance) {
        moveTowards(hideStopMarginTop, distance);
    }

    public boolean isReady() {
        return topMargin() == showStopMarginTop;
    }

    public boolean isEmpty() {
        return topMargin() == hideStopMarginTop;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enabled && touchListener != null) {
            touchListener.onTouchMove(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveTowards(int stop, float distance) {
        int top = topMargin();
        int step = Math.round(Math.abs(distance));
        if (top < stop) {
            moveTo(Math.min(stop, top + step));
        } else if (top > stop) {
            moveTo(Math.max(stop, top - step));
        }
    }

    private int topMargin() {
        ViewGroup.MarginLayoutParams params = params();
        return params == null ? 0 : params.topMargin;
    }

    private ViewGroup.MarginLayoutParams params() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }
}
