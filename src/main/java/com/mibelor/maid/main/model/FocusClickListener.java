package com.mibelor.maid.main.model;

import android.view.View;

/**
 * One handler for clicks and focus changes. A click counts as focus leaving the view, so views
 * that are only clicked get the same handling as views that lose focus.
 */
public abstract class FocusClickListener implements View.OnClickListener, View.OnFocusChangeListener {

    public abstract void onFocusClick(View v, boolean hasFocus);

    @Override
    public void onClick(View v) {
        onFocusClick(v, false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        onFocusClick(v, hasFocus);
    }
}
