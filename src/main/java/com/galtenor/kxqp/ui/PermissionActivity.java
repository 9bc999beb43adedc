/*
 * Requests the permissions in AppFilterUtils' pending list and removes each granted one from that
 * list. It then reports to the registered callback whether the list ended up empty. Permissions
 * whose denial cannot be asked again lead to a dialog that names the groups still pending and can
 * open the system app-details page. Otherwise, or when the user has turned the reminder off, the
 * result is reported at once. Flow: onCreate, then requestPermissions, then
 * onRequestPermissionsResult, then finishWithResult or the dialog.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.mibelor.maid.main.AppFilterUtils;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends Activity {

    private Context context;

    /**
     * Opens the system details page for the package. NEW_TASK is added so the intent can be
     * started from any context.
     */
    public static Intent createSettingsIntent(String packageName) {
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(Uri.parse("package:" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Reports true only when nothing is left pending; 3 pending with 2 granted leaves 1, so it
     * reports false. The check time is recorded only when a callback is registered.
     */
    private void finishWithResult(List<String> pendingList) {
        AppFilterUtils.PermissionCallback callback = AppFilterUtils.getInstance().getCallback();
        if (callback != null) {
            AppFilterUtils.getInstance().setLastCheckTime(System.currentTimeMillis());
            callback.onResult(pendingList.size() == 0);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        List<String> mPendingPermissions = AppFilterUtils.getInstance().getPendingPermissions();
        // Nothing to ask, so success is reported right away without recording a check time.
        if (mPendingPermissions == null || mPendingPermissions.size() == 0) {
            AppFilterUtils.PermissionCallback callback = AppFilterUtils.getInstance().getCallback();
            if (callback != null) {
                callback.onResult(true);
            }
            finish();
            return;
        }

        String[] strings = new String[mPendingPermissions.size()];
        strings = mPendingPermissions.toArray(strings);

        if (strings == null || strings.length == 0) {
            AppFilterUtils.PermissionCallback callback = AppFilterUtils.getInstance().getCallback();
            if (callback != null) {
                callback.onResult(true);
            }
            finish();
            return;
        }
        try {
            // The results come back to onRequestPermissionsResult. Request code 1 is not checked
            // there.
            ActivityCompat.requestPermissions(this, strings, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionActivity", "inflateonRequestPermissionsResult: " + requestCode + ", " +
                "" + permissions.length);
        List<String> mPendingPermissions;
        // Granted entries are removed from the list returned here, and that list is what
        // finishWithResult sizes.
        mPendingPermissions = AppFilterUtils.getInstance().getPendingPermissions();
        List<String> deniedPermissions = new ArrayList();
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                Log.d("PermissionActivity", "onRequestPermissionsResult: result = " +
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permission) + "," +
                        " " + "" + permission);
                // After a denial, a false rationale means the system will not show the prompt
                // again. A permission absent from the pending list is counted whenever no
                // rationale is to be shown, whatever its grant result.
                if (mPendingPermissions.contains(permission)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mPendingPermissions.remove(permission);
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permission)) {
                            deniedPermissions.add(permission);
                        }
                    }
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        deniedPermissions.add(permission);
                    }
                }
            }
        }
        // 将不再提醒的设置选项默认为false
        Boolean notMind = PrefsUtil.getBoolean(context, "permission_file",
                "permission_app_not_mind", false);
        Log.d("PermissionActivity", "onRequestPermissionsResult: size = " + deniedPermissions.size());
        // With the reminder turned off, or without a lasting denial, report and finish without a
        // dialog.
        if (notMind || deniedPermissions.size() <= 0) {
            finishWithResult(mPendingPermissions);
            return;
        }


        // Appends one group text per pending permission, so two pending location permissions add
        // the location text twice. A permission in none of the groups adds nothing.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mPendingPermissions.size(); i++) {
            String permission = mPendingPermissions.get(i);
            if (Arrays.asList(AppFilterUtils.calendarPermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_calender"));
            } else if (Arrays.asList(AppFilterUtils.cameraPermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_camera"));
            } else if (Arrays.asList(AppFilterUtils.contactPermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_contact"));
            } else if (Arrays.asList(AppFilterUtils.locationPermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_location"));
            } else if (Arrays.asList(AppFilterUtils.recordPermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_record"));
            } else if (Arrays.asList(AppFilterUtils.devicePermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_device"));
            } else if (Arrays.asList(AppFilterUtils.sensorPermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_sensor"));
            } else if (Arrays.asList(AppFilterUtils.smsPermissions).contains(permission)) {
                sb.append(ResourceUtil.getString(context, "permission_sms"));
            }
        }

        String perText = sb.toString();
        // Drops a single trailing newline so the joined text does not end with an empty line.
        if (perText.endsWith("\n")) {
            perText = perText.substring(0, perText.length() - 1);
        }

        // One-element arrays let the anonymous listeners write values that are read later;
        // captured locals must be final.
        final boolean mindAgain[] = {false};
        final boolean skipToSetting[] = {false};
        Dialog dialog = null;
        dialog = new ConfirmDialogHelper.DialogBuilder()
                .setContent((CharSequence) String.format(ResourceUtil.getString(context, "permission_need"),
                        "" + perText))
                .setLeftHidden(true)
                .setShowCheckbox(true)
                .setRightText(ResourceUtil.getString(context, "permission_go_02"))
                .setCancelable(true)

                .setCheckListener(new ConfirmDialogHelper.CheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean checked) {
                        // Only recorded here. It is saved to preferences only when the right
                        // button is pressed.
                        mindAgain[0] = checked;
                    }
                })
                .setClickListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // Android delivers the dismiss callback through a posted message, so it
                        // sees skipToSetting set and does not report. This path finishes without
                        // calling the callback.
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        skipToSetting[0] = true;
                        if (mindAgain[0]) {
                            PrefsUtil.putBoolean(context, "permission_file",
                                    "permission_app_not_mind", true);
                        }
                        Intent settingsIntent = createSettingsIntent(context.getPackageName());
                        if (settingsIntent != null) {
                            startActivity(settingsIntent);
                            finish();
                        }
                    }
                })
                .build(context);

        // Touching outside does not close the dialog, but back does (setCancelable). That
        // dismissal reports the current pending state.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Back or any other dismissal, short of choosing settings, reports the pending list as
            // it stands after the removals above.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!skipToSetting[0]) {
                        finishWithResult(mPendingPermissions);
                    }
                }
            });
        }
    }
}
