package com.mibelor.maid;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Applies a bsdiff patch (BSDIFF40: header, then the bzip2 control, diff and extra blocks) to an
 * old file, writing the new one. The game update downloads deliver such patches (gameKind 1/3 with
 * "patch" set).
 */
public class BsPatch {

    /** True when newPath was written from oldPath and the patch at patchPath. */
    public static boolean apply(String oldPath, String newPath, String patchPath) {
        try {
            byte[] old = Files.readAllBytes(new File(oldPath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            if (patch.length < 32 || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
                return false;
            }
            long ctrlLength = offtin(patch, 8);
            long diffLength = offtin(patch, 16);
            int newSize = (int) offtin(patch, 24);
            DataInputStream ctrl = block(patch, 32, ctrlLength);
            DataInputStream diff = block(patch, 32 + ctrlLength, diffLength);
            DataInputStream extra = block(patch, 32 + ctrlLength + diffLength, patch.length - 32 - ctrlLength - diffLength);
            byte[] result = new byte[newSize];
            byte[] number = new byte[8];
            int oldPos = 0;
            int newPos = 0;
            while (newPos < newSize) {
                int[] step = new int[3];
                for (int i = 0; i < 3; i++) {
                    ctrl.readFully(number);
                    step[i] = (int) offtin(number, 0);
                }
                if (step[0] < 0 || step[1] < 0 || newPos + step[0] + step[1] > newSize) {
                    return false;
                }
                diff.readFully(result, newPos, step[0]);
                for (int i = 0; i < step[0]; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) {
                        result[newPos + i] += old[oldPos + i];
                    }
                }
                newPos += step[0];
                oldPos += step[0];
                extra.readFully(result, newPos, step[1]);
                newPos += step[1];
                oldPos += step[2];
            }
            File target = new File(newPath);
            target.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(result);
            } catch (Exception e) {
                target.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws Exception {
        InputStream in = new ByteArrayInputStream(patch, (int) offset, (int) length);
        return new DataInputStream(new BZip2CompressorInputStream(in));
    }

    /** A bsdiff number: 8 bytes little-endian, the top bit of the last byte the sign. */
    private static long offtin(byte[] buf, int offset) {
        long value = buf[offset + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            value = value * 256 + (buf[offset + i] & 0xff);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -value : value;
    }
}
