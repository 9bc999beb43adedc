package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Dialogs of a data move onto a phone without the anti-ban (ext) app that the old phone used.
 * Type 1 asks to install it first (left: cancel, right: install); type 2 is the notice shown when
 * the user declines (left: ignore, right: back to installing). The dialog is returned unshown.
 */
public class VipDialogHelper {

    public static Dialog showDialog(Context context, int type, ConfirmDialogHelper.ClickListener listener) {
        if (type == 1) {
            return ConfirmDialogHelper.createNoticeDialog(context,
                    ResourceUtil.getString(context, "data_move_install_ext_first"), false,
                    ResourceUtil.getString(context, "dialog_cancel"),
                    ResourceUtil.getString(context, "install"), listener);
        }
        return ConfirmDialogHelper.createNoticeDialog(context,
                ResourceUtil.getString(context, "data_move_ext_not_installed"), false,
                ResourceUtil.getString(context, "not_care"),
                ResourceUtil.getString(context, "install"), listener);
    }
}
