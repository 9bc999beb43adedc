package com.mibelor.maid.main.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The optional container of the home screen ("layout_container"); hidden until it is turned on.
 */
public class ContainerLayout extends FrameLayout {

    public ContainerLayout(Context context) {
        super(context);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the container on: it is shown. */
    public void init(Context context) {
        setVisibility(View.VISIBLE);
    }
}
