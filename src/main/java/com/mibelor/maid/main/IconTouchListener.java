package com.mibelor.maid.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for a grid cell: the cell shrinks a little while pressed. The touch is not
 * consumed, so clicks and long presses still reach the cell.
 */
public class IconTouchListener implements View.OnTouchListener {
    private static final float PRESSED_SCALE = 0.92f;
    public IconTouchListener(AppShortcutGridAdapter adapter) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(PRESSED_SCALE);
                v.setScaleY(PRESSED_SCALE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
