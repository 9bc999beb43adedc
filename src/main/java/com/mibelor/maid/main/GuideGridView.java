package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.mibelor.maid.main.model.GuideListener;

/**
 * The main app grid of the home screen ("gv_useapp"). It draws split lines between its cells and
 * tells the guide listener once its first items are laid out, when the first-use guide can point
 * at them.
 */
public class GuideGridView extends GridView {
    private final Paint linePaint = new Paint();
    {
        linePaint.setColor(0);
    }
    private GuideListener guideListener;
    private boolean guideReported;

    public GuideGridView(Context context) {
        super(context);
    }

    public GuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuideListener(GuideListener listener) {
        guideListener = listener;
    }

    /** The colour of the split lines; none are drawn before it is set. */
    public void setSpliteLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /** The grid was rebuilt: the guide may be reported again for its new items. */
    public void reInit(Context context) {
        guideReported = false;
        requestLayout();
    }

    /** In the home's scroller the grid is as tall as all its rows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!guideReported && guideListener != null && getChildCount() > 0) {
            guideReported = true;
            guideListener.onGuide();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (linePaint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), linePaint);
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), linePaint);
        }
    }
}
