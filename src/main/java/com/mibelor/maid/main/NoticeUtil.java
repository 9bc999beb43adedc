/*
 * Opens a settings screen for this app and shows a full-screen guide dialog asking the user to
 * grant a permission or add a shortcut. openAppSettings first looks up a brand- and model-specific
 * settings activity and falls back to the standard app-details page. showPermissionDialog keeps
 * one dialog in a static field and replaces any earlier one. Its buttons route to
 * dismissPermissionDialog or openSettingsAndDismiss, and a "not_remind" flag in shared preferences
 * suppresses later dialogs. A single static receiver for the close-system-dialogs broadcast is
 * created and registered on demand and released by unregisterCloseReceiver.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;

public class NoticeUtil {

    /**
     * One dialog is shared across all calls; showPermissionDialog dismisses the previous one
     * before replacing it.
     */
    private static Dialog permissionDialog;
    private static Boolean permissionChecked;
    /**
     * Created lazily by registerCloseReceiver and set to null on unregister, so the next register
     * builds a new instance.
     */
    private static BroadcastReceiver closeReceiver;

    /**
     * 进入系统应用的详情页面
     */
    public static void openAppSettings(Context context) {
        ApkInfoHelper.getInstance();
        // The key is brand and model joined by an underscore, trimmed, lowercased, then stripped
        // of spaces: brand "Acme" with model "Z 10 Pro" gives "acme_z10pro".
        String deviceInfoStr = (DeviceIdUtils.getBrand() + "_" + DeviceIdUtils.getModel()).toString().trim().toLowerCase();
        //replace all spaces with empty
        deviceInfoStr = deviceInfoStr.replace(" ", "");
        Log.d("NoticeUtil", "deviceInfo = " + deviceInfoStr);
        DeviceSettingInfo deviceInfoBean = DeviceSettingHelper.findSettingInfo(deviceInfoStr);
        // For one specific device key on API 26 and above, the lookup result is discarded so the
        // generic page is used.
        if (TextUtils.equals("vivo_vivox9s", deviceInfoStr) && Build.VERSION.SDK_INT >= 26) {
            // ignore the vivo custom selected
            deviceInfoBean = null;
        }
        // Falls back when no entry exists for this key or when the recorded activity cannot be
        // resolved on this device.
        if (deviceInfoBean == null || !DeviceSettingHelper.isActivityAvailable(context, deviceInfoBean.getPackageName(), deviceInfoBean.getClassName())) {
            Intent intent = new Intent();
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 9) {
                // From API 9 this targets the app-details settings page for this package; older
                // versions name the settings app's component directly and pass the package as an
                // extra.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            // A failure to start is only logged, so callers see no exception.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NoticeUtil", "exception = " + e.getMessage());
            }
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(deviceInfoBean.getPackageName(), deviceInfoBean.getClassName()));
            // Not wrapped in try, since isActivityAvailable was checked before taking this branch.
            context.startActivity(intent);
        }
    }

    public static void showPermissionDialog(final Context context, int type) {
        // Delegates with a null package, which the longer overload only logs.
        showPermissionDialog(context, type, null);
    }

    /**
     * 权限检查
     */
    public static void showPermissionDialog(final Context context, final int type, String pkg) {
        Log.d("NoticeUtil", "showPermissionDialog: type:" + type + " pkg:" + pkg);
        // MODE_MULTI_PROCESS, so a flag written by another process is read fresh.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("permissionSp", android.content.Context.MODE_MULTI_PROCESS);
        boolean permissionDialogNotShow = sharedPreferences.getBoolean("not_remind", false);
        // Returns before building anything once the user has ticked the no-remind checkbox in an
        // earlier dialog.
        if (permissionDialogNotShow) {
            return;
        }
        permissionChecked = false;

        //判断Vivo手机是否支持设置弹窗
        boolean firstDeviceUnSupport = TextUtils.equals("vivo_vivox9s", (DeviceIdUtils.getBrand()
                + "_" + DeviceIdUtils.getModel()).trim().toLowerCase().replace(" ", ""));
        if (firstDeviceUnSupport && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ignore
        }
        // Only type 1 selects the add-to-desktop variant; any other value gets the permission
        // variant.
        int guideAddDesktop = type == 1 ? 1 : 0;
        String appName = ResourceUtil.getString(context, "app_name");
        String title;
        String buttonKey;
        if (guideAddDesktop != 0) {
            title = String.format(ResourceUtil.getString(context, "shortcut_first_notice"), appName);
            buttonKey = "goto_desktop";
        } else {
            title = String.format(ResourceUtil.getString(context, "shortcut_permission"), appName);
            ResourceUtil.getString(context, "has_started");
            buttonKey = "go_started";
        }
        ResourceUtil.getString(context, buttonKey);
        String.format(title, appName);

        // The earlier dialog is dismissed before the static field is overwritten, so it is not
        // left on screen with no reference.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        Log.d("NoticeUtil", "showPermissionDialog: pkg:" + pkg);
        permissionDialog = new Dialog(context, ResourceUtil.getStyleId(context, "pop_custom_dialog_theme"));

        View view = ResourceUtil.inflateLayout(context, "guide_check_shortcut");
        permissionDialog.setContentView(view);
        Window window = permissionDialog.getWindow();
        int dialog_bg_color = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        // Makes the window full-screen and centred, with the dialog background colour and
        // animation style; this is skipped when there is no window.
        if (window != null) {
            window.setBackgroundDrawableResource(dialog_bg_color);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(ResourceUtil.getStyleId(context, "dialogWindowAnim"));
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        TextView contentView = (TextView) view.findViewById(ResourceUtil.getId(context, "guide_content"));
        TextView leftView = (TextView) view.findViewById(ResourceUtil.getId(context, "btn_left"));
        
        TextView rightView = (TextView) view.findViewById(ResourceUtil.getId(context, "btn_right"));
        contentView.setText(ResourceUtil.getString(context, "shortcut_guide_content"));

        // The add-to-desktop variant relabels the right button, and the permission variant
        // relabels the left one as close.
        if (guideAddDesktop != 0) {
            rightView.setText(ResourceUtil.getString(context, "shortcut_dialog_right_btn"));
        } else {
            leftView.setText(ResourceUtil.getString(context, "close"));
        }

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPermissionDialog(type, context);
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsAndDismiss(context);
            }
        });

        ((CheckBox) view.findViewById(ResourceUtil.getId(context, "cb_noToast"))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                Log.d("NoticeUtil", "onCheckedChanged: isChecked=" + checked);
                // apply writes in the background; the flag takes effect on the next
                // showPermissionDialog call.
                if (checked) {
                    sharedPreferences.edit().putBoolean("not_remind", true).apply();
                } else {
                    sharedPreferences.edit().remove("not_remind").apply();
                }
            }
        });

        // 添加到桌面时，不显示“不再提醒”
        CheckBox checkBox = (CheckBox) view.findViewById(ResourceUtil.getId(context, "cb_noToast"));
        // The no-remind checkbox is shown only in the permission variant.
        if (guideAddDesktop != 0) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }

        if (permissionDialog != null && !permissionDialog.isShowing()) {
            // Touches outside do not dismiss the dialog; one of the buttons has to be used.
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
    }

    private static void dismissPermissionDialog(int type, Context context) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            // For type 1, the dialog is dismissed and the activity finished only when the context
            // is an Activity, so with another context the dialog stays open. Other types just
            // dismiss.
            if (type == 1) {
                boolean isActivity = context instanceof Activity;
                Log.d("NoticeUtil", "isActivity = " + isActivity);
                if (isActivity) {
                    permissionDialog.dismiss();
                    ((Activity) context).finish();
                }
            } else {
                permissionDialog.dismiss();
            }
        }
    }

    public static void registerCloseReceiver(Context context) {
        if (context != null) {
            if (closeReceiver == null) {
                closeReceiver = new CloseSystemDialogsReceiver();
            }
            // Each call registers the shared instance with the given context; unregistering must
            // use that same context.
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public static void unregisterCloseReceiver(Context context) {
        if (context != null && closeReceiver != null) {
            // Nulled after unregistering, so a later register call creates and registers a fresh
            // receiver.
            context.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    private static void openSettingsAndDismiss(Context context) {
        // Settings are opened first, then the dialog is dismissed if it is still showing.
        openAppSettings(context);
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }
}
