/*
 * Checks whether the package behind an AppInfo is installed and, when it is not, leads the user
 * through confirmation dialogs: install from the app market, or remove the app's data through
 * AppUninstaller. checkMultiAppInstalled returns at once, and the dialog choices act later. The
 * ResultCallback fires only after the delete-data path finishes. Dialogs appear only when the
 * context is an Activity that is not finishing, and a shared main-thread Handler brings background
 * results back to the UI thread.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ResourceUtil;

public class MultiAppStatusHelper {
    /**
     * Created lazily by getInstance with double-checked locking on the class.
     */
    private static MultiAppStatusHelper instance;
    /**
     * Posts the uninstall result to the main thread, since the uninstall runs on ThreadPoolUtil's
     * serial executor.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private MultiAppStatusHelper() {

    }

    public static MultiAppStatusHelper getInstance() {
        if (instance == null) {
            synchronized (MultiAppStatusHelper.class) {
                if (instance == null) {
                    instance = new MultiAppStatusHelper();
                }
            }
        }
        return instance;
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the market details page for appId, and does nothing when appId is empty. A non-empty
     * location limits the intent to that package; otherwise any market handler may resolve it.
     * FLAG_ACTIVITY_NEW_TASK lets non-Activity contexts start it, and a failure such as no
     * matching activity is swallowed.
     */
    public static void openMarket(Context context, String appId, String location) {
        try {
            if(TextUtils.isEmpty(appId)){
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(location)) {
                intent.setPackage(location);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The left button deletes the data and the right button keeps it. Only the delete path reaches
     * the callback, with true once the uninstall completes. Keeping the data dismisses the dialog
     * without any callback.
     */
    private void showClearDataDialog(final Context context, final AppInfo appInfo, final ResultCallback callback) {
        if (appInfo == null) {
            return;
        }
        Dialog clearDataDialog = new ConfirmDialogHelper.DialogBuilder()
                .setContent(ResourceUtil.getString(context, "dialog_for_clear_data_content"))
                .setLeftText(ResourceUtil.getString(context, "delete_data_for_app"))
                .setRightText(ResourceUtil.getString(context, "save_data_for_app"))
                .setListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog confirmDialog) {
                        dismissDialog(confirmDialog);
                        final AppUninstaller uninstaller = new AppUninstaller();

                        ThreadPoolUtil.executeSerial(new Runnable() {
                            @Override
                            public void run() {
                                uninstaller.uninstallApp(context, appInfo);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onResult(true);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onClickRight(Dialog confirmDialog) {
                        dismissDialog(confirmDialog);
                    }
                }).create(context);
        // A dialog needs a live Activity window, so with any other context, or with a finishing
        // Activity, it is simply not shown.
        if (clearDataDialog != null && !clearDataDialog.isShowing()
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            clearDataDialog.setCanceledOnTouchOutside(false);
            clearDataDialog.show();
        }
    }

    /**
     * Returns true when there is no package name to check or the package is installed. Returns
     * false when appInfo is null or the package is missing. Only the missing-package case shows a
     * dialog: cancel leads on to the clear-data dialog, and install opens the market page for the
     * package.
     */
    public boolean checkMultiAppInstalled(final Context context, final AppInfo appInfo, final ResultCallback callback) {
        if (appInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(appInfo.getAppPackageName())) {
            return true;
        }
        Log.d("MultiAppStatusUtil", "checkMultiAppInstallStatus: context = " + context);
        if (ApkInfoHelper.isAppInstalled(context, appInfo.getAppPackageName())) {
            return true;
        }
        String app_name = appInfo.getAppName();
        // The app name fills the format placeholder of the localized string.
        String content = String.format(ResourceUtil.getString(context, "multi_app_install_status_content"), app_name);
        Dialog dialog = new ConfirmDialogHelper.DialogBuilder()
                .setContent(content)
                .setLeftText(ResourceUtil.getString(context, "dialog_cancel"))
                .setRightText(ResourceUtil.getString(context, "install_now"))
                .setListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog confirmDialog) {
                        dismissDialog(confirmDialog);
                        showClearDataDialog(context, appInfo, callback);
                    }

                    @Override
                    public void onClickRight(Dialog confirmDialog) {
                        dismissDialog(confirmDialog);
                        openMarket(context, appInfo.getAppPackageName(), "");
                    }
                }).create(context);
        Log.d("MultiAppStatusUtil", "checkMultiAppInstallStatus: context = " + context);
        if (dialog != null && !dialog.isShowing()
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return false;
    }

    public interface ResultCallback {
        void onResult(boolean b);
    }
}
