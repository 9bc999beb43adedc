/*
 * startServer spawns one named thread that runs listen. listen probes ports upward until a bind
 * succeeds, then accepts connections one at a time and hands each to receive, which streams into a
 * .part file and renames it. The running flag, shared with stop, decides whether the loops
 * continue and whether Handler messages are sent. The singleton keeps the Handler it was first
 * created with until stop clears it; after that, getInstance builds a fresh server with the new
 * Handler.
 */
package com.mibelor.maid.main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mibelor.maid.VersionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives the data-move archive from the old phone (DataSender is the other end). Listens on the
 * first free TCP port from 53000 and posts 121 once bound (the port is in {@link #port}). Per
 * connection: an 8-byte length, then the bytes of movedata.zip. Posts 113 with the percent (Long),
 * then 107 when the file is complete at VersionManager.getDataDir()+"movedata.zip" (the sender gets
 * one byte back), or 108 when the transfer fails.
 */
public class TcpServer {
    private static final String TAG = "ServerFileTcp";
    private static TcpServer instance;
    public int port = 53000;
    /**
     * volatile so the listening thread sees a stop called from other threads.
     */
    private volatile boolean running;
    private ServerSocket serverSocket;
    private Handler handler;

    private TcpServer(Handler handler) {
        this.handler = handler;
    }

    public static TcpServer getInstance(Handler handler) {
        if (instance == null) {
            synchronized (TcpServer.class) {
                if (instance == null) {
                    instance = new TcpServer(handler);
                }
            }
        }
        return instance;
    }

    public void startServer() {
        if (running) {
            return;
        }
        // Set before the thread starts, so a second startServer call returns early.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, TAG).start();
    }

    private void listen() {
        ServerSocket server = null;
        // Each bind failure moves on to the next port, so port holds the bound port afterwards:
        // with 53000 and 53001 busy, it ends at 53002. The last port tried is 65534.
        while (server == null && port < 65535) {
            try {
                server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                Log.d(TAG, "bind failed " + port + " " + e.getMessage());
                closeQuietly(server);
                server = null;
                port++;
            }
        }
        if (server == null) {
            running = false;
            return;
        }
        serverSocket = server;
        // stop may have run during binding, while serverSocket was still null and could not be
        // closed there, so the socket is closed here instead.
        if (!running) {
            closeQuietly(server);
            return;
        }
        Log.d(TAG, "listening on " + port);
        send(121, null);
        while (running) {
            Socket client = null;
            try {
                // Blocks until a client connects. stop closes the socket, which makes accept
                // throw, and because running is then false no 108 is sent.
                client = server.accept();
                receive(client);
            } catch (IOException e) {
                Log.d(TAG, "receive failed " + e.getMessage());
                if (running) {
                    send(108, null);
                }
            } finally {
                closeQuietly(client);
            }
        }
    }

    private void receive(Socket client) throws IOException {
        String dataDir = VersionManager.getInstance().getDataDir();
        new File(dataDir).mkdirs();
        File target = new File(dataDir + "movedata.zip");
        // written beside the target and renamed at the end, so a half file is never taken as done
        File part = new File(dataDir + "movedata.zip.part");
        // Every read, including the length, gives up after 30 seconds without data; this surfaces
        // as an IOException and a 108.
        client.setSoTimeout(30 * 1000);
        DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
        long total = in.readLong();
        // Rejects a negative length, or one larger than the free space in the data directory,
        // before any file is created.
        if (total < 0 || total > new File(dataDir).getUsableSpace()) {
            throw new IOException("bad length " + total);
        }
        OutputStream out = new FileOutputStream(part);
        long received = 0;
        long lastPercent = -1;
        try {
            byte[] buffer = new byte[64 * 1024];
            while (received < total) {
                // The cap is at most the 64 KiB buffer, so the int cast cannot overflow and the
                // read never goes past total.
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, total - received));
                if (n < 0) {
                    throw new IOException("connection closed at " + received + "/" + total);
                }
                out.write(buffer, 0, n);
                received += n;
                // Integer percent of received bytes: 65536 of 200000 gives 32. A message goes out
                // only when the value changes. For total 0 the loop does not run, so no 113 is
                // posted before 107.
                long percent = total == 0 ? 100 : received * 100 / total;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    send(113, Long.valueOf(percent));
                }
            }
        } finally {
            out.close();
        }
        if (target.exists()) {
            // A file left by an earlier transfer is removed first, since renameTo may fail when
            // the target exists.
            target.delete();
        }
        if (!part.renameTo(target)) {
            throw new IOException("rename failed " + target);
        }
        // The ack is written only after the rename, so the sender sees success only once the file
        // is in place.
        OutputStream ack = client.getOutputStream();
        ack.write(1);
        ack.flush();
        Log.d(TAG, "received " + total + " bytes");
        send(107, null);
    }

    private void send(int what, Object obj) {
        // Reads the field once; after stop, running is false and messages are dropped.
        Handler h = handler;
        if (h != null && running) {
            Message message = h.obtainMessage(what);
            message.obj = obj;
            h.sendMessage(message);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // no peer lines come through the file server, so the mode changes nothing
    public void setMode(int mode) {
    }

    public void stop() {
        running = false;
        // Closing the server socket unblocks accept in listen. Only pending 121 messages are
        // removed, so other messages already queued still arrive.
        closeQuietly(serverSocket);
        if (handler != null) {
            handler.removeMessages(121);
        }
        synchronized (TcpServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
