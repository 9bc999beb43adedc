package com.mibelor.maid.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galtenor.kxqp.ui.PermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions a clone needs before it starts. A clone runs under this app, so a dangerous
 * permission that the cloned app requests must be granted to this app; the ones missing are
 * asked for in PermissionActivity, which reports back through the stored callback.
 */
public class AppFilterUtils {
    public static final String[] calendarPermissions = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static final String[] contactPermissions = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS};
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] recordPermissions = {Manifest.permission.RECORD_AUDIO};
    public static final String[] devicePermissions = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS};
    public static final String[] sensorPermissions = {Manifest.permission.BODY_SENSORS};
    public static final String[] smsPermissions = {
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS};

    private static AppFilterUtils instance;

    private PermissionCallback callback;
    private List<String> pendingPermissions = new ArrayList<String>();
    private long lastCheckTime;

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public interface Callback extends PermissionCallback {
    }

    public static synchronized AppFilterUtils getInstance() {
        if (instance == null) {
            instance = new AppFilterUtils();
        }
        return instance;
    }

    private static boolean isGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Storage access, which every clone needs. */
    public static boolean hasPermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasPhonePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean isGrouped(String permission) {
        String[][] groups = {calendarPermissions, cameraPermissions, contactPermissions,
                locationPermissions, recordPermissions, devicePermissions, sensorPermissions,
                smsPermissions};
        for (String[] group : groups) {
            if (Arrays.asList(group).contains(permission)) {
                return true;
            }
        }
        return false;
    }

    private static String[] requestedPermissions(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The dangerous permissions the app requests that this app declares but has not been granted.
     * An empty list means the clone may start.
     */
    public static List<String> getBlockedList(Context context, String pkg, int uid) {
        List<String> blocked = new ArrayList<String>();
        String[] wanted = requestedPermissions(context, pkg);
        String[] own = requestedPermissions(context, context.getPackageName());
        if (wanted == null || own == null) {
            return blocked;
        }
        List<String> ownList = Arrays.asList(own);
        for (String permission : wanted) {
            if (isGrouped(permission) && ownList.contains(permission)
                    && !isGranted(context, permission) && !blocked.contains(permission)) {
                blocked.add(permission);
            }
        }
        return blocked;
    }

    /**
     * Asks for what getBlockedList finds, then calls back with true when all was granted. With
     * nothing to ask, the callback runs at once.
     */
    public void check(Context context, String pkg, int uid, Callback callback) {
        List<String> blocked = getBlockedList(context, pkg, uid);
        if (blocked.isEmpty()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        this.pendingPermissions = blocked;
        this.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    public List<String> getPendingPermissions() {
        return pendingPermissions;
    }

    public long getLastTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(long time) {
        lastCheckTime = time;
    }
}
