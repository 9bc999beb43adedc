package com.mibelor.maid.main;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * New-password field of PasswordResetActivity: shows its clear icon while it has text and
 * enables the confirm button once both password fields are filled.
 */
public class NewPwdWatcher implements TextWatcher {
    private final PasswordResetActivity activity;

    public NewPwdWatcher(Context context) {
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
        if (activity.clearNewPwdIcon != null) {
            activity.clearNewPwdIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
        updateConfirmButton(activity);
    }

    static void updateConfirmButton(PasswordResetActivity activity) {
        if (activity.confirmButton == null || activity.newPwdInput == null || activity.confirmPwdInput == null) {
            return;
        }
        boolean filled = !TextUtils.isEmpty(activity.newPwdInput.getText())
                && !TextUtils.isEmpty(activity.confirmPwdInput.getText());
        activity.confirmButton.setEnabled(filled);
        activity.confirmButton.setTextColor(ResourceUtil.getColor(activity,
                filled ? "app_title_white" : "image_item_text_color"));
    }
}
