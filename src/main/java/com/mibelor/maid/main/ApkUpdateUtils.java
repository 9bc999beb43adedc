/*
 * Shows update prompts and drives the download-then-install flow for an APK. Both dialog builders
 * load the "dialog_update_eg" layout and a style by resource name through ResourceUtil, then wire
 * the left and right views to a ConfirmDialogHelper.ClickListener. getNoticeDialog can also store
 * the version name under "isCheckVn" in PrefsStore when the dialog is dismissed with the
 * never-remind box checked. checkAndInstallDownload reads the last download id and expected MD5
 * from PrefsStore. If that download finished, matches the digest and carries a higher versionCode
 * than the installed app, it launches the installer; on every other path it starts a new download
 * through saveDownloadId, which stores the new id for the next check.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ResourceUtil;

import java.io.File;

/**
 * All members are static and hold no state between calls; anything that must survive a call goes
 * through PrefsStore.
 */
public class ApkUpdateUtils {


    /**
     * Builds a non-cancelable update dialog from the bundle keys "size", "showDialog", "content"
     * and "verName". Returns null when the context is null, the "dialog_update_eg" layout cannot
     * be loaded, or the activity is finishing.
     */
    public static Dialog getNoticeDialog(final Context context, Bundle bundle, final ConfirmDialogHelper.ClickListener listener) {
        if (context == null) {
            Log.d("ApkUpdateUtils", "getNoticeDialog context is null");
            return null;
        }

        // The layout is looked up by name at runtime; if it cannot be found the method returns
        // null before any dialog is built.
        final View dialogView = ResourceUtil.getLayout(context, "dialog_update_eg");

        if (dialogView == null) {
            return null;
        }

        int pop_custom_dialog_theme = ResourceUtil.getStyleRes(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, pop_custom_dialog_theme);

        // The finishing check only applies when the context is an Activity; any other context
        // skips it and gets a dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Log.d("ApkUpdateUtils", "activity is finish");
            return null;
        }

        float mPkgSize;
        // A missing "size" defaults to 0, which leaves the subtitle with only the version and no
        // size suffix.
        mPkgSize = bundle.getFloat("size", 0);

        // The value is cast, so it must be stored as a String; null or any value other than "3"
        // leaves showType at 0, the same as "2".
        String showDialog = (String) bundle.get("showDialog");
        // showType 1 hides the left button and the "never remind" option
        int showType = 0;
        if (TextUtils.equals(showDialog, "2")) {
            showType = 0;
        } else if (TextUtils.equals(showDialog, "3")) {
            showType = 1;
        }

        final String content = (String) bundle.get("content");

        final String verName = (String) bundle.get("verName");

        int tv_subtitle_id = ResourceUtil.getIdRes(context, "tv_subtitle");
        if (tv_subtitle_id != 0) {
            TextView subtitle = (TextView) dialogView.findViewById(tv_subtitle_id);
            StringBuilder builder = new StringBuilder();
            // For example, verName "2.1" with size 5242880 yields "V2.1(5.0MB)", and with no size
            // just "V2.1"; a null verName is appended as the text "null".
            builder.append("V").append(verName);
            if (mPkgSize > 0) {
                float size;
                // The size is divided by 1024 * 1024, so it is taken as bytes. For example,
                // 5242880 shows as "5.0MB". Values below 0.1MB are shown as a fixed 0.1. The
                // decimal separator follows the default locale of String.format.
                if (mPkgSize < 1024 * 1024 / 10f) {
                    // For example, a size of 50000 is below the 104857.6 threshold, so the
                    // subtitle shows "(0.1MB)" rather than "(0.0MB)".
                    size = 1 / 10f;
                } else {
                    size = mPkgSize / (1024 * 1024);
                }
                builder.append("(").append(String.format("%.1f", size)).append("MB)");
            }
            subtitle.setText(builder.toString());
        }

        int tv_content_id = ResourceUtil.getIdRes(context, "tv_content");
        if (tv_content_id != 0) {
            TextView content_view = (TextView) dialogView.findViewById(tv_content_id);
            // Blank or missing server text falls back to a string resource, chosen by whether
            // Wi-Fi is connected.
            if (content == null || "".equals(content.trim())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the Wi-Fi network is queried, so a device on mobile data alone takes the
                // no-Wi-Fi branch.
                NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    int textResId = context.getResources().getIdentifier("new_version_update", "string", context.getPackageName());
                    if (textResId != 0) {
                        content_view.setText(textResId);
                    }
                } else {
                    // The resource name is built from showType, giving
                    // "new_no_wifi_version_update0" or "new_no_wifi_version_update1"; if it is
                    // missing, the layout's own text stays.
                    int textResId = context.getResources().getIdentifier("new_no_wifi_version_update" + showType, "string", context.getPackageName());
                    if (textResId != 0) {
                        content_view.setText(textResId);
                    }
                }
            } else {
                // Each "#" in the server text becomes a line break, so "Fix A#Fix B" shows on two
                // lines.
                content_view.setText(content.replaceAll("#", "\n"));
            }
        }

        // In showType 1 the left view is hidden, so the user can only trigger onClickRight; with
        // the dialog not cancelable, that callback is the only way out the user has.
        if (showType == 1) {
            int tv_left_id = ResourceUtil.getIdRes(context, "tv_left");
            if (tv_left_id != 0) {
                dialogView.findViewById(tv_left_id).setVisibility(View.GONE);
            }
        }

        if (showType == 0) {
            int ll_check_box_never_remind_id = ResourceUtil.getIdRes(context, "ll_check_box_never_remind");
            if (ll_check_box_never_remind_id != 0) {
                final View view = dialogView.findViewById(ll_check_box_never_remind_id);
                int check_box_never_remind_id = ResourceUtil.getIdRes(context, "check_box_never_remind");
                if (check_box_never_remind_id != 0) {
                    final CheckBox checkBox = (CheckBox) dialogView.findViewById(check_box_never_remind_id);
                    if (view != null && checkBox != null) {
                        view.setVisibility(View.VISIBLE);
                        // Tapping anywhere on the row toggles the checkbox, not just the box
                        // itself.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });

                        // The checkbox is read only on dismiss, whichever button or code closed
                        // the dialog; if checked, verName overwrites any earlier "isCheckVn"
                        // value.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                boolean checked = checkBox.isChecked();
                                if (checked) {

                                    Log.d("ApkUpdateUtils", "verName = " + verName);
                                    PrefsStore.getInstance(context).putString("isCheckVn", verName);
                                }
                            }
                        });
                    }
                }
            }
            // In showType 0 the left view is made visible and forwards the dialog to onClickLeft,
            // so the listener decides whether to dismiss it.
            int tv_left_id = ResourceUtil.getIdRes(context, "tv_left");
            if (tv_left_id != 0) {
                final View leftView = dialogView.findViewById(tv_left_id);
                if (leftView != null) {
                    leftView.setVisibility(View.VISIBLE);
                    leftView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClickLeft(dialog);
                        }
                    });
                }
            }

        }


        // The right view is wired in both modes and passes the same dialog to onClickRight.
        int tv_right_id = ResourceUtil.getIdRes(context, "tv_right");
        if (tv_right_id != 0) {
            final View rightView = dialogView.findViewById(tv_right_id);
            if (rightView != null) {
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickRight(dialog);
                    }
                });
            }
        }

        dialog.setContentView(dialogView);
        // The back key and outside touches do not close the dialog, so only the listener callbacks
        // or other code calling dismiss can.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // The background colour resource is also found by name.
        window.setBackgroundDrawableResource(context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName()));
        WindowManager.LayoutParams params = window.getAttributes();
        // The window spans the full screen width, wraps its content height and is centered.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        return dialog;
    }

    /**
     * Queries DownloadManager for the row with this id and parses its COLUMN_LOCAL_URI; if no row
     * matches, null is returned.
     */
    public static Uri getDownloadedUri(final Context context, Long downId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downId);
        Cursor cursor = downloadManager.query(query);
        Uri result = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            result = Uri.parse(string);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns without a trace when the context or file is null or the file does not exist.
     */
    public static void startInstall(final Context context, File file) {
        Log.d("ApkUpdateUtils", "startInstall ");
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Log.d("ApkUpdateUtils", "file = " + file.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;

        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予一个Uri临时访问权限
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//使用该标志启动
            uri = ApkInfoHelper.getFileUri(context, file);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }

        // The APK MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A failed start, for example when no activity handles the intent, is only logged; the
        // caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ApkUpdateUtils", "exception = " + e.getMessage());
        }
    }

    /**
     * Either installs a download that has already finished and been checked, or enqueues url as a
     * new download and records its id.
     */
    public static void checkAndInstallDownload(final Context context, String url) {
        Log.d("ApkUpdateUtils", "download");

        int file_error_id = context.getResources().getIdentifier("file_error", "string", context.getPackageName());
        String file_error = (String) context.getResources().getText(file_error_id);

        // -1 means no download has been recorded yet.
        long downloadId = PrefsStore.getInstance(context).getLong("downloadId", -1L);
        Log.d("ApkUpdateUtils", "downloadId = " + downloadId);
        // The stored digest is compared as an exact string with ApkInfoHelper's result, so its
        // case and format must match.
        String md5 = PrefsStore.getInstance(context).getString("MD5", "MD5");

        if (downloadId != -1) {

            final DownloadHelper downloadHelper = DownloadHelper.getInstance(context);
            final int downloadStatus = downloadHelper.getStatus(downloadId);
            Log.d("ApkUpdateUtils", "status = " + downloadStatus);
            // FAILED starts a new download. SUCCESSFUL with a matching digest and a newer version
            // installs and returns. SUCCESSFUL with a missing or mismatched digest, or an APK that
            // is not newer, removes the old entry first. Pending, running or paused downloads are
            // only logged, and another download is still enqueued below.
            switch (downloadStatus) {
                case DownloadManager.STATUS_FAILED:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:

                    Uri uri = getDownloadedUri(context, downloadId);
                    if (uri != null) {
                        // Despite its name, path holds the file's MD5 digest computed by
                        // ApkInfoHelper, not a file path.
                        String path = ApkInfoHelper.getInstance().getFileMd5(uri.getPath());

                        Log.d("ApkUpdateUtils", "path = " + path);
                        if (path != null) {
                            if (path.equals(md5)) {
                                String apkPath = uri.getPath();
                                Log.d("ApkUpdateUtils", "apkPath = " + apkPath);
                                PackageInfo packageArchiveInfo = getArchiveInfo(context, apkPath);
                                // Only a strictly higher versionCode for this app's own package is
                                // installed; an equal version counts as stale.
                                if (isNewerThanInstalled(packageArchiveInfo, context)) {
                                    startInstall(context, new File(apkPath));
                                    return;
                                } else {
                                    // Removing the entry through DownloadManager also deletes the
                                    // downloaded file, so a stale APK is not checked again.
                                    downloadHelper.getDownloadManager().remove(downloadId);
                                }
                            } else {
                                downloadHelper.getDownloadManager().remove(downloadId);
                            }
                        } else {
                            downloadHelper.getDownloadManager().remove(downloadId);
                        }
                    }
                    // If the local URI could not be resolved, nothing is removed and a new
                    // download is still enqueued.
                    break;
                default:
                    Log.d("ApkUpdateUtils", "else status = " + downloadStatus);
                    break;
            }
        }

        // Every path except a launched install ends here and replaces the stored id.
        saveDownloadId(context, url);
    }

    /**
     * Returns false for an archive that could not be parsed, a different package name, or an
     * installed package that cannot be found.
     */
    private static boolean isNewerThanInstalled(PackageInfo packageArchiveInfo, Context context) {
        if (packageArchiveInfo == null) {
            return false;
        }
        final String name = context.getPackageName();
        if (packageArchiveInfo.packageName.equals(name)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(name, 0);
                return packageArchiveInfo.versionCode > packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Like getNoticeDialog, but always shows both buttons, hides the never-remind row and writes
     * nothing on dismiss; the context is cast to Activity, so it must be one.
     */
    public static Dialog getSimpleNoticeDialog(final Context context, Bundle bundle, final ConfirmDialogHelper.ClickListener listener) {
        if (context == null) {
            Log.d("ApkUpdateUtils", "getNoticeDialog context is null");
            return null;
        }

        final View dialogView = ResourceUtil.getLayout(context, "dialog_update_eg");

        if (dialogView == null) {
            return null;
        }

        int pop_custom_dialog_theme = ResourceUtil.getStyleRes(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, pop_custom_dialog_theme);

        final Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.d("ApkUpdateUtils", "activity is finish");
            return null;
        }

        float mPkgSize;
        mPkgSize = bundle.getFloat("size", 0);
        final String content = (String) bundle.get("content");
        final String verName = (String) bundle.get("verName");

        int tv_subtitle_id = ResourceUtil.getIdRes(context, "tv_subtitle");
        if (tv_subtitle_id != 0) {
            TextView subtitle = (TextView) dialogView.findViewById(tv_subtitle_id);
            StringBuilder builder = new StringBuilder();
            builder.append("V").append(verName);
            if (mPkgSize > 0) {
                float size;
                if (mPkgSize < 1024 * 1024 / 10f) {
                    size = 1 / 10f;
                } else {
                    size = mPkgSize / (1024 * 1024);
                }
                builder.append("(").append(String.format("%.1f", size)).append("MB)");
            }
            subtitle.setText(builder.toString());
        }

        int tv_content_id = ResourceUtil.getIdRes(context, "tv_content");
        if (tv_content_id != 0) {
            TextView content_view = (TextView) dialogView.findViewById(tv_content_id);
            if (content == null || "".equals(content.trim())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    int textResId = context.getResources().getIdentifier("new_version_update", "string", context.getPackageName());
                    if (textResId != 0) {
                        content_view.setText(textResId);
                    }
                } else {
                    // The suffix is fixed at 0, which selects the same no-Wi-Fi text that
                    // getNoticeDialog uses for showType 0.
                    int textResId = context.getResources().getIdentifier("new_no_wifi_version_update" + 0, "string", context.getPackageName());
                    if (textResId != 0) {
                        content_view.setText(textResId);
                    }
                }
            } else {
                content_view.setText(content.replaceAll("#", "\n"));
            }
        }

        int ll_check_box_never_remind_id = ResourceUtil.getIdRes(context, "ll_check_box_never_remind");
        if (ll_check_box_never_remind_id != 0) {
            // Hiding the row means this dialog has no path that writes "isCheckVn".
            dialogView.findViewById(ll_check_box_never_remind_id).setVisibility(View.GONE);
        }

        int tv_left_id = ResourceUtil.getIdRes(context, "tv_left");
        if (tv_left_id != 0) {
            final View leftView = dialogView.findViewById(tv_left_id);
            if (leftView != null) {
                leftView.setVisibility(View.VISIBLE);
                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickLeft(dialog);
                    }
                });
            }
        }

        int tv_right_id = ResourceUtil.getIdRes(context, "tv_right");
        if (tv_right_id != 0) {
            final View rightView = dialogView.findViewById(tv_right_id);
            if (rightView != null) {
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickRight(dialog);
                    }
                });
            }
        }

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName()));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        return dialog;
    }

    /**
     * Each call enqueues a fresh download and overwrites the stored id, so only the latest
     * download is checked by checkAndInstallDownload.
     */
    public static void saveDownloadId(Context context, String url) {
        long downId = DownloadHelper.getInstance(context).enqueue(url);
        PrefsStore.getInstance(context).putLong("downloadId", downId);
    }

    /**
     * Parses the APK at the given file path; the result is null when the file cannot be read as a
     * package.
     */
    private static PackageInfo getArchiveInfo(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(uri, PackageManager.GET_ACTIVITIES);
        return archiveInfo != null ? archiveInfo : null;
    }
}
