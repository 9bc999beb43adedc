package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage, e.g. /sdcard/com.galtenor.dualaid/ (with the trailing
 * separator, so callers append sub-folder names directly).
 */
public class StoragePath {
    public static String getOuterPath(String packageName) {
        File root = Environment.getExternalStorageDirectory();
        return root.getAbsolutePath() + File.separator + packageName + File.separator;
    }
}
