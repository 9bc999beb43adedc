package com.mibelor.maid.main;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Confirm-password field of PasswordResetActivity: shows its clear icon while it has text and
 * enables the confirm button once both password fields are filled.
 */
public class ConfirmPwdWatcher implements TextWatcher {
    private final PasswordResetActivity activity;

    public ConfirmPwdWatcher(Context context) {
        this.activity = (PasswordResetActivity) context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.clearConfirmPwdIcon != null) {
            activity.clearConfirmPwdIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
        NewPwdWatcher.updateConfirmButton(activity);
    }
}
