package com.mibelor.maid.main;

/**
 * A backed-up APK of an app in the backup folder (see SdCardAppHelper).
 */
public class BackupInfo {
    private final String fileName;

    public BackupInfo(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
