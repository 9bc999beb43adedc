package com.mibelor.maid.main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mibelor.maid.VersionManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends the data-move archive VersionManager.getDataDir()+"movedata.zip" to the new phone's file
 * server (TcpServer): an 8-byte length, then the bytes; the server answers one byte once the file
 * is stored. Posts 112 with the percent (Long), then 109 when done or 110 when it failed.
 */
public class DataSender {
    private static final String TAG = "DataSender";
    private final String ip;
    private final int port;
    private final Handler handler;
    private volatile boolean stopped;
    private volatile Socket socket;

    private DataSender(String ip, int port, Handler handler) {
        this.ip = ip;
        this.port = port;
        this.handler = handler;
    }

    public static DataSender create(String ip, int port, Handler handler) {
        return new DataSender(ip, port, handler);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send();
                    post(109, null);
                } catch (IOException e) {
                    Log.d(TAG, "send failed " + e.getMessage());
                    post(110, null);
                } finally {
                    close();
                }
            }
        }, TAG).start();
    }

    private void send() throws IOException {
        File zip = new File(VersionManager.getInstance().getDataDir() + "movedata.zip");
        Socket s = new Socket();
        socket = s;
        s.connect(new InetSocketAddress(ip, port), 5000);
        s.setSoTimeout(60000);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        long total = zip.length();
        out.writeLong(total);
        InputStream in = new FileInputStream(zip);
        try {
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            long lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1 && !stopped) {
                out.write(buffer, 0, n);
                sent += n;
                long percent = total == 0 ? 100 : sent * 100 / total;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(112, Long.valueOf(percent));
                }
            }
        } finally {
            in.close();
        }
        out.flush();
        if (s.getInputStream().read() != 1) {
            throw new IOException("no receipt from " + ip);
        }
    }

    private void post(int what, Object obj) {
        if (!stopped && handler != null) {
            Message message = handler.obtainMessage(what);
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    private void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void stop() {
        stopped = true;
        close();
    }
}
