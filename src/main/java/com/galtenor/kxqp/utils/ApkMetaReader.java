package com.galtenor.kxqp.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Reads the comment of an APK (zip) file: the text after the end-of-central-directory record,
 * where a channel build may carry its extra info.
 */
public class ApkMetaReader {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int MAX_COMMENT = 0xffff;

    // The comment as UTF-8 text, or null when the file has none or cannot be read.
    public static String readComment(Context context, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            if (length < EOCD_SIZE) {
                return null;
            }
            int tailSize = (int) Math.min(length, EOCD_SIZE + MAX_COMMENT);
            byte[] tail = new byte[tailSize];
            raf.seek(length - tailSize);
            raf.readFully(tail);
            for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
                if (readInt(tail, i) == EOCD_SIGNATURE) {
                    int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
                    if (commentLength == 0 || i + EOCD_SIZE + commentLength != tailSize) {
                        return null;
                    }
                    return new String(tail, i + EOCD_SIZE, commentLength, "UTF-8");
                }
            }
        } catch (Exception e) {
            Log.e("ApkMetaReader", "readComment: " + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }
}
