package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

/**
 * APK backups of cloned apps in the backup folder ("backup_path" of the "platform" preferences,
 * the folder the engine backs apps up to). A backup of package p is the file "p.apk" there.
 */
public class SdCardAppHelper {

    public static boolean hasBackup(Context context, String pkg) {
        return getBackupInfo(context, pkg) != null;
    }

    /** The backup of the package, or null when there is none. */
    public static BackupInfo getBackupInfo(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(backupDir(context))) {
            return null;
        }
        String fileName = pkg + ".apk";
        return new File(getBackupPath(context, fileName)).isFile() ? new BackupInfo(fileName) : null;
    }

    public static String getBackupPath(Context context, String fileName) {
        return new File(backupDir(context), fileName).getPath();
    }

    private static String backupDir(Context context) {
        return context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS).getString("backup_path", "");
    }
}
