package com.mibelor.maid.main.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that wraps the home screen's content; subclasses watch the touches passing through.
 */
public class BaseTouchLayout extends FrameLayout {
    public BaseTouchLayout(Context context) {
        super(context);
    }

    public BaseTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
