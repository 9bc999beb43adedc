/*
 * Asks for storage write permission with a confirm dialog before an app launch, and resumes a
 * pending launch when the user refuses or backs out. showPermissionDialog records the target
 * package in pkgName and builds the dialog. installPending reads the public pendingInstallArgs
 * Bundle, passes its values to PlatformSdk.startAppNew and then clears it.
 */
package com.mibelor.maid.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * 权限类，起到封装权限弹窗作用
 */

public class PermissionRequester {

    //等待安装的包名
    public static String pkgName;
    public static int requestCode = 1;
    private static boolean dialogShown = false;
    public static boolean installing = false;
    public static Bundle pendingInstallArgs = null;

    /**
     * context must be an Activity: it is cast for the rationale check and for the permission
     * request.
     */
    public static void showPermissionDialog(final Context context, final String pkg, final boolean withPlugin) {
        // Read once here; the right button uses this value, not one taken at click time.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                (Activity) context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String startAppName = null;
        if (pkg != null) {
            startAppName = ApkInfoHelper.getAppNameByPkg(context, pkg);
        }
        Log.d("PermissionUtil", "showDialogRequestPermission: pkg=" + pkg + ", startAppName=" + startAppName);
        String app_name = ResourceUtil.getString(context, "app_name");
        String text = String.format(ResourceUtil.getString(context, "permission_need_for_app"), startAppName, app_name);
        pkgName = pkg;
        Dialog dialog = new ConfirmDialogHelper.DialogBuilder()
                .setContent(text)
                .setContentLeft(true)
                .setRightText(ResourceUtil.getString(context, "permission_go_01"))
                .setLeftText(ResourceUtil.getString(context, "refuse"))
                .setClickListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        installPending(context, withPlugin);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A false flag (first request, or the user chose not to be asked again)
                        // skips the system prompt and opens the app's settings screen instead.
                        if (shouldShowRequestPermissionRationale) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                        } else {
                            Intent intent = IntentHelper.getSettingsIntent(context.getPackageName());
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                        }
                    }
                })
                .show(context);
        // Only when the builder did not already show the dialog are back-key handling and
        // outside-touch blocking added and the dialog shown here; dialogShown is set only on this
        // path.
        if (dialog != null && !dialog.isShowing()) {
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back finishes a ShortcutActivity and then runs the pending launch. Returning
                    // false leaves the key to the dialog's own handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (context instanceof ShortcutActivity) {
                            ((ShortcutActivity) context).finish();
                        }
                        installPending(context, withPlugin);
                    }
                    return false;
                }
            };
            dialog.setOnKeyListener(keyListener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialogShown = true;
        }
    }

    /**
     * installing is true only while this runs. Without withPlugin nothing launches, but the
     * pending args are still cleared.
     */
    private static void installPending(Context context, boolean withPlugin) {
        installing = true;
        if (withPlugin) {
            PlatformSdk shortcutPlugin = PlatformSdk.getInstance();
            if (pendingInstallArgs == null) {
                installing = false;
                return;
            }
            // The launch uses the withPlugin value stored in the Bundle; the parameter only
            // decides whether to launch.
            shortcutPlugin.startAppNew(
                    context,
                    pendingInstallArgs.getString("apkPath"),
                    pendingInstallArgs.getString("pkg"),
                    pendingInstallArgs.getInt("uid"),
                    pendingInstallArgs.getBoolean("withPlugin"),
                    pendingInstallArgs.getBoolean("ignoreLimit")
            );
        }
        installing = false;
        pendingInstallArgs = null;
    }
}
