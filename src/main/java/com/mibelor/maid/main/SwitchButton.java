package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn in code. A tap flips it and then tells the listener the new state;
 * setToggleIndrect sets the state without telling anyone.
 */
public class SwitchButton extends View {
    private static final int COLOR_ON = Color.parseColor("#6699ff");
    private static final int COLOR_OFF = Color.parseColor("#d9d9d9");

    private boolean on;
    private OnSwitchButtonClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setToggleIndrect(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean isOn() {
        return on;
    }

    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        on = !on;
        invalidate();
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onSwitchButtonClick(this, on);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (46 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (26 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSwitch(canvas, this, on, paint, rect);
    }

    /** Draws a rounded track with a white knob at the left (off) or right (on) end. */
    public static void drawSwitch(Canvas canvas, View view, boolean on, Paint paint, RectF rect) {
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = view.getPaddingLeft();
        float top = view.getPaddingTop();
        float radius = height / 2;
        rect.set(left, top, left + width, top + height);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float inset = height / 10;
        float cx = on ? left + width - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }

    public interface OnSwitchButtonClickListener {
        void onSwitchButtonClick(SwitchButton switchButton, boolean on);
    }
}
