package com.mibelor.maid.main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Old-phone end of the line-message channel to the new phone's MessageTcpServer. Lines given to
 * sendMessage are queued until the connection is up. Each line received goes to the client
 * handler, as MessageTcpServer does on its side but with arg1 = 0: msg 125 in mode 0, 103 in mode 1,
 * 118 in mode 2 (no message before a mode is set). getInstance returns the sender created last,
 * for the screen that takes the channel over.
 */
public class SettingSender {
    private static final String TAG = "SettingSender";
    // queued by stop(): the writer sends what came before it, then closes the connection
    private static final String CLOSE = new String("close");
    private static SettingSender instance;
    private final String ip;
    private final int port;
    private volatile Handler clientHandler;
    private volatile int mode = -1;
    private volatile boolean stopped;
    private volatile Socket socket;
    private volatile Thread writerThread;
    private final LinkedBlockingQueue<String> outbox = new LinkedBlockingQueue<String>();

    private SettingSender(String ip, int port, Handler handler) {
        this.ip = ip;
        this.port = port;
        this.clientHandler = handler;
    }

    public static synchronized SettingSender create(String ip, int port, Handler handler) {
        instance = new SettingSender(ip, port, handler);
        return instance;
    }

    public static synchronized SettingSender getInstance() {
        return instance;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    socket = s;
                    s.connect(new InetSocketAddress(ip, port), 5000);
                    if (stopped) {
                        s.close();
                        return;
                    }
                    startWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while (!stopped && (line = reader.readLine()) != null) {
                        Log.d(TAG, "receive " + line);
                        deliver(line);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "connection to " + ip + ":" + port + " ended: " + e.getMessage());
                } finally {
                    stop();
                }
            }
        }, TAG).start();
    }

    private void startWriter(final Writer writer) {
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = outbox.take()) != CLOSE) {
                        writer.write(line + "\n");
                        writer.flush();
                    }
                } catch (InterruptedException ignored) {
                } catch (IOException e) {
                    Log.d(TAG, "write failed " + e.getMessage());
                } finally {
                    closeSocket();
                }
            }
        }, TAG + "-writer");
        writerThread.start();
    }

    private void deliver(String line) {
        Handler handler = clientHandler;
        int what;
        switch (mode) {
            case 0:
                what = 125;
                break;
            case 1:
                what = 103;
                break;
            case 2:
                what = 118;
                break;
            default:
                return;
        }
        if (handler != null) {
            Message message = handler.obtainMessage(what);
            message.arg1 = 0;
            message.obj = line;
            handler.sendMessage(message);
        }
    }

    public void sendMessage(String msg) {
        Log.d(TAG, "sendMessage " + msg);
        outbox.offer(msg);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setClientHandler(Handler clientHandler) {
        this.clientHandler = clientHandler;
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (writerThread != null) {
            outbox.offer(CLOSE);
        } else {
            closeSocket();
        }
        synchronized (SettingSender.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
