package com.mibelor.maid.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * One-time guide, shown before the first clone launch on MIUI / Clean Master styles, on how to let
 * the clone run in the background. Once the guide was dismissed it is not needed any more.
 */
public class ShortcutGuard {
    private static ShortcutGuard instance;
    private Dialog dialog;

    public static synchronized ShortcutGuard getInstance() {
        if (instance == null) {
            instance = new ShortcutGuard();
        }
        return instance;
    }

    public static boolean needGuard(Context context) {
        return !PrefsUtil.getSpBoolean(context, "shortcut_guard", "guard_done", false);
    }

    public static void clearGuard(Context context) {
        PrefsUtil.putSpBoolean(context, "shortcut_guard", "guard_done", true);
    }

    public void showGuard(Context context, ConfirmDialogHelper.ClickListener listener,
                          DialogInterface.OnDismissListener dismissListener) {
        dismissGuard();
        StringBuilder content = new StringBuilder(ResourceUtil.getString(context, "how_handle_guide"));
        String[] steps = {"how_handle_guide_01", "how_handle_guide_02", "how_handle_guide_03"};
        for (String step : steps) {
            String text = ResourceUtil.getString(context, step);
            if (text != null && text.length() > 0) {
                content.append('\n').append(text);
            }
        }
        dialog = new ConfirmDialogHelper.DialogBuilder()
                .setContent(content)
                .setContentLeft(true)
                .setLeftHidden(true)
                .setRightText(ResourceUtil.getString(context, "main_guide_i_kown"))
                .setClickListener(listener)
                .show(context);
        if (dialog != null) {
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        } else if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    public void dismissGuard() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
