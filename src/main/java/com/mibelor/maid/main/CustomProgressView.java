package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded progress bar with the percentage written in it (data-move send and receive).
 */
public class CustomProgressView extends View {
    private static final int COLOR_TRACK = Color.parseColor("#e6ecf7");
    private static final int COLOR_FILL = Color.parseColor("#6699ff");

    private long progress;
    private int barHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomProgressView(Context context) {
        this(context, null);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Bar height in pixels. */
    public void setHeight(int height) {
        barHeight = height;
        requestLayout();
        invalidate();
    }

    /** Percent, 0 to 100. */
    public void setProgress(long percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(barHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2;
        rect.set(left, top, left + width, top + height);
        paint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (progress > 0) {
            rect.set(left, top, left + Math.max(height, width * progress / 100f), top + height);
            paint.setColor(COLOR_FILL);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        String text = progress + "%";
        paint.setColor(progress >= 50 ? Color.WHITE : Color.parseColor("#353c4a"));
        paint.setTextSize(height * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, left + width / 2, top + height / 2 - (fm.ascent + fm.descent) / 2, paint);
    }
}
