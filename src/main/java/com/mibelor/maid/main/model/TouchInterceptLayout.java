package com.mibelor.maid.main.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mibelor.maid.AppConfig;

/**
 * 处理触摸事件的布局
 */
public class TouchInterceptLayout extends BaseTouchLayout {
    public boolean interceptEnabled = true;
    private TouchMoveListener touchMoveListener;

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchMoveListener != null) {
            touchMoveListener.onTouchMove(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppConfig.touchFlag = true;

                if (!interceptEnabled) {
                    AppConfig.touchActive = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                AppConfig.touchFlag = false;
                AppConfig.touchActive = false;
                break;
            case MotionEvent.ACTION_UP:
                AppConfig.touchFlag = false;
                AppConfig.touchActive = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        touchMoveListener = listener;
    }

    public interface TouchMoveListener {
        void onTouchMove(MotionEvent event);
    }
}
