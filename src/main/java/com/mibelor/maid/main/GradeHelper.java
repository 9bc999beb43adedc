package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * "Rate us": opens this app's page in the app market, or on the web when no market is installed.
 */
public class GradeHelper {

    public static void launch(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * With askFirst a dialog ("grade_content", buttons "dialog_cancel" / "grade_now") asks before
     * the market opens; without it the market opens at once.
     */
    public static void showGradeDialog(final Context context, boolean askFirst) {
        if (!askFirst) {
            launch(context);
            return;
        }
        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context,
                ResourceUtil.getString(context, "grade_content"), false,
                ResourceUtil.getString(context, "dialog_cancel"),
                ResourceUtil.getString(context, "grade_now"),
                new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        launch(context);
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }
}
