package com.mibelor.maid.main.model;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device-admin receiver behind uninstall protection: while the app is an active device admin the
 * system refuses to uninstall it. The state is mirrored into the settings toggle
 * (private_toggle/uninstall_protection), also when it is changed in the system settings.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        SpToggle.saveState(context, "uninstall_protection", true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        SpToggle.saveState(context, "uninstall_protection", false);
    }
}
