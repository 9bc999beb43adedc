package com.mibelor.maid.main;

import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileCrypter implements Confuseable {
    final int bufferSize = 32 * 1024;
    final int headerSize = 100;
    String key = "lylfc360";
    byte[] buffer = new byte[bufferSize];

    @Override
    public void decode(String fromFilePath, String toFilePath) {
        String tempPath = toFilePath + "_temp";
        if (!new File(fromFilePath).exists()) return;
        if (new File(tempPath).exists()) new File(tempPath).delete();
        FileOutputStream toStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            byte[] keyBs = key.getBytes("UTF-8");
            randomAccessFile = new RandomAccessFile(fromFilePath, "r");
            toStream = new FileOutputStream(tempPath);

            randomAccessFile.seek(keyBs.length);
            long totalFromIndex = keyBs.length;
            int readSize = 0;
            boolean last = false;
            final long length = randomAccessFile.length();
            // a source shorter than headerSize was written with a header of its own length
            int header = (int) Math.min(headerSize, length - 3 * keyBs.length);

            randomAccessFile.read(buffer, 0, header);
            toStream.write(buffer, 0, header);
            toStream.flush();

            totalFromIndex += header + keyBs.length;
            randomAccessFile.seek(totalFromIndex);
            while ((readSize = randomAccessFile.read(buffer, 0, bufferSize)) != -1) {
                totalFromIndex += readSize;
                // the last chunk must not include the trailing key
                if (totalFromIndex + keyBs.length >= length) {
                    last = true;
                    readSize += length - (totalFromIndex + keyBs.length);
                }
                toStream.write(buffer, 0, readSize);
                toStream.flush();
                if (last) break;
            }
            if (new File(toFilePath).exists()) new File(toFilePath).delete();
            new File(tempPath).renameTo(new File(toFilePath));
        } catch (Exception e) {
            Log.d("lyl", "decode MSG" + e);
            CloseUtil.closeQuietly(toStream);
            new File(tempPath).delete();
        } finally {
            CloseUtil.closeQuietly(toStream);
            CloseUtil.closeQuietly(randomAccessFile);
            buffer = new byte[bufferSize];
        }
    }

    /**
     * 加密方式：key + header + key + body + key
     */
    @Override
    public void encrypt(String fromPath, String toPath) {
        if (new File(fromPath).exists()) {
            RandomAccessFile randomAccessFile = null;
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(fromPath);
                byte[] keyBs = key.getBytes("UTF-8");
                if (new File(toPath).exists()) new File(toPath).delete();
                randomAccessFile = new RandomAccessFile(toPath, "rw");
                randomAccessFile.write(keyBs);
                randomAccessFile.seek(keyBs.length);
                int accumulation = 0;
                accumulation = keyBs.length;
                int header = Math.max(0, inputStream.read(buffer, 0, headerSize));
                randomAccessFile.write(buffer, 0, header);
                randomAccessFile.write(keyBs);

                accumulation += header + keyBs.length;
                randomAccessFile.seek(accumulation);
                int size = 0;
                while ((size = inputStream.read(buffer, 0, bufferSize)) != -1) {
                    randomAccessFile.write(buffer, 0, size);
                }
                randomAccessFile.write(keyBs);
            } catch (Exception e) {
                Log.d("lyl", "encrypt MSG" + e);
                e.printStackTrace();
                if (randomAccessFile != null) {
                    CloseUtil.closeQuietly(randomAccessFile);
                    new File(toPath).delete();
                }
            } finally {
                CloseUtil.closeQuietly(randomAccessFile);
                CloseUtil.closeQuietly(inputStream);
                buffer = new byte[bufferSize];
            }
        }
    }
}
