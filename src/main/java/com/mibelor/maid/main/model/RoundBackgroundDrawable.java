package com.mibelor.maid.main.model;

import android.graphics.drawable.GradientDrawable;

/**
 * A solid background with rounded corners.
 */
public class RoundBackgroundDrawable extends GradientDrawable {

    public RoundBackgroundDrawable(int color, int radius) {
        setShape(RECTANGLE);
        setColor(color);
        setCornerRadius(radius);
    }
}
