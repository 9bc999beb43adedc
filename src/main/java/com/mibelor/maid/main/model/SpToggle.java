package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.maid.main.SwitchButton;

/**
 * Settings toggle whose state is kept in prefs private_toggle under its key: 1 on, 0 off, -1 never
 * set. Taps do not flip it by themselves; the screen calls toggle() from its click listener.
 */
public class SpToggle extends View {
    private static final String PREFS = "private_toggle";

    private String spKey;
    private int state = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SpToggle(Context context) {
        this(context, null);
    }

    public SpToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS,
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    public static void saveState(Context context, String key, boolean on) {
        prefs(context).edit().putInt(key, on ? 1 : 0).commit();
    }

    public void setSpKey(String key) {
        spKey = key;
        state = prefs(getContext()).getInt(key, -1);
        invalidate();
    }

    public int getState() {
        return state;
    }

    public boolean isOn() {
        return state == 1;
    }

    public void setOpenOn(boolean on) {
        state = on ? 1 : 0;
        if (spKey != null) {
            saveState(getContext(), spKey, on);
        }
        invalidate();
    }

    public void toggle() {
        setOpenOn(!isOn());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (46 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (26 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        SwitchButton.drawSwitch(canvas, this, isOn(), paint, rect);
    }
}
