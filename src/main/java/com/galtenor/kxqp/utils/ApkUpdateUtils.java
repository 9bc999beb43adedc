/*
 * Builds the app-update prompt dialog from a Bundle of update data and launches the system package
 * installer for an APK file. showUpdateDialog inflates a layout by resource name, fills the
 * version/size subtitle and the description, and sets up the buttons according to the "showDialog"
 * option. Button clicks are passed to the caller's ClickListener along with the dialog. The dialog
 * is returned unshown, so the caller decides when to show it. installApk builds an ACTION_VIEW
 * install intent and swallows launch failures.
 */
package com.galtenor.kxqp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.model.ResourceUtil;

import java.io.File;
import com.mibelor.maid.main.PrefsStore;

public class ApkUpdateUtils {

    /**
     * 提示升级信息通知
     *
     * @param context
     * @param map
     */
    public static Dialog showUpdateDialog(final Context context, Bundle map, ConfirmDialogHelper.ClickListener callback) {
        // Returns null for a null context, a missing layout or a finishing Activity, so callers
        // must check the result. The finishing check casts the context, so it must be an Activity.
        if (context == null) {
            Log.d("ApkUpdateUtils", "getNoticeDialog context is null");
            return null;
        }
        View dialogView = ResourceUtil.getLayout(context, "dialog_update_eg");
        if (dialogView == null) {
            return null;
        }
        int theme = ResourceUtil.getStyle(context, "pop_custom_dialog_theme");
        final Dialog noticeDialog = new Dialog(context, theme);
        if (((Activity) context).isFinishing()) {
            Log.d("ApkUpdateUtils", "activity is finish");
            return null;
        }

        // Size in bytes, 0 when the key is missing. A size of 0 leaves the size part out of the
        // subtitle.
        float apkSize = map.getFloat("size", 0);
        String option = (String) map.get("showDialog");
        String desc = (String) map.get("content");
        int showDialog;

        // Maps the option to a mode: "3" gives 1, and anything else, including null, gives 0. The
        // mode also becomes the digit at the end of the no-Wi-Fi string name below.
        if (TextUtils.equals(option, "2")) {
            showDialog = 0;
        } else if (TextUtils.equals(option, "3")) {
            showDialog = 1;
        } else {
            showDialog = 0;
        }
        final String verName = (String) map.get("verName");
        int tvSubtitle = ResourceUtil.getId(context, "tv_subtitle");
        if (tvSubtitle != 0) {
            TextView textView = (TextView) dialogView.findViewById(tvSubtitle);
            StringBuilder text = new StringBuilder();
            text.append("V");
            text.append(verName);

            // Sizes below 0.1 MB (104857.6 bytes) are shown as 0.1 so the text never reads
            // "0.0MB". For example, 5242880 bytes gives "V" + verName + "(5.0MB)", and 50000 bytes
            // gives "(0.1MB)".
            if (apkSize > 0) {
                if (apkSize < 102.4 * 1024) {
                    apkSize = 0.1f;
                } else {
                    apkSize = apkSize / (1024 * 1024);
                }
                text.append("(");
                text.append(String.format("%.1f", apkSize));
                text.append("MB)");
            }
            textView.setText(text.toString());
        }

        int tvContent = ResourceUtil.getId(context, "tv_content");
        if (tvContent != 0) {
            TextView txtView = (TextView) dialogView.findViewById(tvContent);
            if (desc != null && !"".equals(desc.trim())) {
                // Each '#' in the server text becomes a line break, so "Fix A#Fix B" shows on two
                // lines.
                desc = desc.replaceAll("#", "\n");
                txtView.setText(desc);
            } else {
                // With no description, the text depends on whether Wi-Fi is connected. Off Wi-Fi
                // the string name is "new_no_wifi_version_update0" or "...1" depending on the
                // mode. A missing resource leaves the text unchanged.
                int descId;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    descId = context.getResources().getIdentifier("new_version_update", "string",
                            context.getPackageName());
                    if (descId != 0) {
                        txtView.setText(descId);
                    }
                } else {
                    descId = context.getResources().getIdentifier("new_no_wifi_version_update" + showDialog, "string",
                            context.getPackageName());
                    if (descId != 0) {
                        txtView.setText(descId);
                    }
                }
            }
        }

        // Mode 1 hides the left button, leaving the right button as the only way out of the
        // dialog.
        if (showDialog == 1) {
            int tvLeft = ResourceUtil.getId(context, "tv_left");
            if (tvLeft != 0) {
                View tvLeftView = dialogView.findViewById(tvLeft);
                tvLeftView.setVisibility(View.GONE);
            }
        }

        // Mode 0 shows the never-remind row. Tapping the row toggles the box. On any dismissal, a
        // checked box stores verName under "isCheckVn" in PrefsStore.
        if (showDialog == 0) {
            //勾选框
            int llCheckBox = ResourceUtil.getId(context, "ll_check_box_never_remind");
            if (llCheckBox != 0) {
                View llCheckboxView = dialogView.findViewById(llCheckBox);
                int cbNeverRemindId = ResourceUtil.getId(context, "check_box_never_remind");
                if (cbNeverRemindId != 0) {
                    CheckBox cbNeverRemind = (CheckBox) dialogView.findViewById(cbNeverRemindId);
                    if (llCheckboxView != null && cbNeverRemind != null) {
                        llCheckboxView.setVisibility(View.VISIBLE);
                        llCheckboxView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cbNeverRemind.setChecked(!cbNeverRemind.isChecked());
                            }
                        });
                        noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (cbNeverRemind.isChecked()) {
                                    Log.d("ApkUpdateUtils", "verName = " + verName);
                                    PrefsStore.getInstance(context).putString("isCheckVn", verName);
                                }
                            }
                        });
                    }
                }
            }

            // The left button is made visible and hands the dialog to callback.onClickLeft.
            // Dismissing the dialog is left to the callback.
            int leftId = ResourceUtil.getId(context, "tv_left");
            if (leftId != 0) {
                View left = dialogView.findViewById(leftId);
                if (left != null) {
                    left.setVisibility(View.VISIBLE);
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onClickLeft(noticeDialog);
                        }
                    });
                }
            }

        }
        // The right button is wired in both modes.
        int rightId = ResourceUtil.getId(context, "tv_right");
        if (rightId != 0) {
            View right = dialogView.findViewById(rightId);
            if (right != null) {
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onClickRight(noticeDialog);
                    }
                });
            }
        }
        noticeDialog.setContentView(dialogView);
        // Not cancelable, so Back does not close the dialog; it closes only through the callbacks.
        noticeDialog.setCancelable(false);

        Window window = noticeDialog.getWindow();
        // The background colour is found by the name "dialog_bg_color". The window is set to full
        // width, wrap-content height and centred.
        int bgColorId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        window.setBackgroundDrawableResource(bgColorId);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        return noticeDialog;
    }


    /**
     * Returns quietly for a null context or a missing file. Uses the same FileProvider authority
     * as the download manager on Android N and later. A failed launch is only logged.
     */
    public static void installApk(Context context, File apkFile) {
        Log.d("ApkUpdateUtils", "startInstall ");
        if (context == null) {
            return;
        }

        if (apkFile == null || !apkFile.exists()) {
            return;
        }

        Log.d("ApkUpdateUtils", "file = " + apkFile.getAbsolutePath());
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(apkFile);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

        try {
            context.startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ApkUpdateUtils", "exception = " + e.getMessage());
        }
    }

}
