package com.mibelor.maid.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroller of the home screen ("main_scroller").
 */
public class ScrollContainer extends ScrollView {

    public ScrollContainer(Context context) {
        super(context);
    }

    public ScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Jumps to the position without animation. */
    public void setScrollPosition(int x, int y) {
        scrollTo(x, y);
    }
}
