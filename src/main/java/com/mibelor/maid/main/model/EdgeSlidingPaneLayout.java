/*
 * Lets the sliding pane be dragged open only when the touch went down near the left edge. The down
 * position is stored, and on each move the layout either claims the gesture at once or gives the
 * base class a cancelled copy so it does not start a slide; all other actions pass through
 * unchanged.
 */
package com.mibelor.maid.main.model;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 仅当按下位置在边缘区域内时才允许侧滑
 */
public class EdgeSlidingPaneLayout extends SlidingPaneLayout {

    public EdgeSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public EdgeSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int edgeSlop;  //系统定义的边缘敏感区域大小
    public EdgeSlidingPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 20 px, a touch that went down at x 12 is claimed here,
                // while one that went down at x 40 is not.
                if (lastX <= edgeSlop){
                    return true;
                }else {
                    MotionEvent newEvent = MotionEvent.obtain(motionEvent);
                    newEvent.setAction(MotionEvent.ACTION_CANCEL);
                    boolean intercepted = super.onInterceptTouchEvent(newEvent);
                    newEvent.recycle();
                    return intercepted;
                }
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    private float lastX;

}
