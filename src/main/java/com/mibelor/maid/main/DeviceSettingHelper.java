package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Finds the vendor permission screen for a device, keyed "brand_model" (lower case, no spaces);
 * the brand part selects the entry.
 */
public class DeviceSettingHelper {
    private static final String[][] SETTINGS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"},
            {"redmi", "com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"},
            {"meizu", "com.meizu.safe", "com.meizu.safe.security.AppSecActivity"},
    };

    public static DeviceSettingInfo findSettingInfo(String deviceKey) {
        if (deviceKey == null) {
            return null;
        }
        String brand = deviceKey;
        int split = deviceKey.indexOf('_');
        if (split >= 0) {
            brand = deviceKey.substring(0, split);
        }
        for (String[] entry : SETTINGS) {
            if (entry[0].equals(brand)) {
                return new DeviceSettingInfo(entry[1], entry[2]);
            }
        }
        return null;
    }

    /** True when the component exists on this device and may be started. */
    public static boolean isActivityAvailable(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }
}
