package com.mibelor.maid.main;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents for system settings pages.
 */
public class IntentHelper {

    /** The app-details settings page of the package, where its permissions are granted. */
    public static Intent getAppSettingsIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getSettingsIntent(String packageName) {
        return getAppSettingsIntent(packageName);
    }
}
