package com.mibelor.maid;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;

// Name of the current process (the package name for the main process, "<pkg>:<name>" for others).
public class ProcessUtil {

    private static String processName;

    public static String getProcessName() {
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            }
            if (processName == null) {
                processName = readCmdline();
            }
        }
        return processName;
    }

    public static String getName(Context context) {
        return getProcessName();
    }

    public static boolean isMainProcess() {
        String name = getProcessName();
        return name != null && !name.contains(":");
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
