package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Called when a settings page is left with back: closes the soft keyboard the page may have open,
 * so it does not stay over the page below.
 */
public class BackPressHandler {
    private static final BackPressHandler instance = new BackPressHandler();

    private BackPressHandler() {
    }

    public static BackPressHandler getInstance() {
        return instance;
    }

    public void onBack(Context context, boolean hideKeyboard) {
        if (!hideKeyboard || !(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void onBackKey(Context context, boolean hideKeyboard) {
        onBack(context, hideKeyboard);
    }
}
