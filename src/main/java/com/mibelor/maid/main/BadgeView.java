/*
 * A TextView that draws a badge. It keeps a target view, a badge color and position, and the
 * target's measured size. Changing the color rebuilds an oval background from the stored color,
 * and image changes go to the target only when it is an ImageView.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BadgeView extends TextView {

    private static final int DEFAULT_COLOR = Color.parseColor("#FFFA5A00");
    private View target;
    private int badgePosition;
    private int badgeColor;
    private int targetWidth;
    private int targetHeight;
    private boolean visible = false;
    private OnBadgeViewClickListener listener;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ShapeDrawable getDefaultBackground() {
        OvalShape mShape = new OvalShape();
        ShapeDrawable mDrawable = new ShapeDrawable(mShape);
        mDrawable.getPaint().setColor(badgeColor);
        mDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        return mDrawable;
    }

    /**
     * Measures the target with UNSPECIFIED specs, so the stored width and height are the sizes the
     * target asks for with no parent limit. target must be non-null or measure throws
     * NullPointerException.
     */
    private void getTargetWidthHeight() {
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        target.measure(w, h);
        targetWidth = target.getMeasuredWidth();
        targetHeight = target.getMeasuredHeight();
    }

    public void setBadgeBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setBadgeBackgroundColor(int color) {
        // The color is stored before the drawable is built because getDefaultBackground copies
        // badgeColor into its paint at build time. Swapping these two lines would paint the
        // previous color.
        badgeColor = color;
        setBackgroundDrawable(getDefaultBackground());
    }

    public void setBadgeImageResource(int resId) {
        // A null or non-ImageView target fails instanceof, so the call then does nothing.
        if (target instanceof ImageView) {
            ((ImageView) target).setImageResource(resId);
        }
    }

    public void setBadgePosition(int position) {
        this.badgePosition = position;
    }

    public void setOnBadgeViewClickListener(OnBadgeViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnBadgeViewClickListener {
    }
}
