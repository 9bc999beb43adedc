package com.mibelor.maid.main;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Line-message server of the new phone in a data move (SettingSender is the other end; TcpServer
 * receives the file).
 */
public class MessageTcpServer {
    private static MessageTcpServer instance;
    public int port = 53000;
    private boolean listening = true;
    private boolean running = true;
    private int mode = -1;
    private Socket clientSocket;
    private ServerSocket serverSocket;
    private BufferedWriter writer;
    private Handler clientHandler;
    private final HandlerThread workThread;
    private final Handler workHandler;

    private MessageTcpServer(Handler handler) {
        Log.d("ServerCharTcp", "serverCharTcp constructor");
        clientHandler = handler;
        workThread = new HandlerThread("ServerCharTcp");
        workThread.start();
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        try {
                            if (serverSocket == null || serverSocket.isClosed()) {
                                serverSocket = new ServerSocket();
                                serverSocket.setReuseAddress(true);
                                try {
                                    serverSocket.bind(new InetSocketAddress(port));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("ServerCharTcp", "ServerCharTcp exception = " + e.getMessage() + " : " + port);
                                    // try the following ports until one can be bound
                                    while (true) {
                                        port = port + 1;
                                        if (port >= 65535) {
                                            break;
                                        }
                                        try {
                                            serverSocket.bind(new InetSocketAddress(port));
                                            break;
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            Log.d("ServerCharTcp", "ServerCharTcp exception = " + e1.getMessage() + " : " + port);
                                        }
                                    }
                                }
                            }
                            if (handler != null) {
                                handler.removeMessages(124);
                                handler.sendEmptyMessage(124);
                            }
                            clientSocket = serverSocket.accept();
                            serveClient(clientSocket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 101:
                        if (writer != null) {
                            try {
                                writer.write(msg.obj + "\n");
                                writer.flush();
                                Log.d("ServerCharTcp", "bufferedWriter " + msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }


    public static MessageTcpServer getInstance(Handler handler) {
        if (instance == null) {
            synchronized (MessageTcpServer.class) {
                if (instance == null) {
                    instance = new MessageTcpServer(handler);
                }
            }
        }
        Log.d("ServerCharTcp", "getInstance");
        return instance;
    }

    private void readClientMessages(final BufferedReader reader) {
        Log.d("ServerCharTcp", "handleClientMsg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (!running) {
                        return;
                    }
                    String line = null;
                    try {
                        line = reader.readLine();
                        if (line == null) {
                            // the client closed the connection
                            return;
                        }
                        if (!TextUtils.isEmpty(line)) {
                            Log.d("ServerCharTcp", "receive msg from client = " + line);
                            if (clientHandler != null) {
                                int msgWhat = -1;
                                switch (mode) {
                                    case 0:
                                        msgWhat = 125;
                                        break;
                                    case 1:
                                        msgWhat = 103;
                                        break;
                                    case 2:
                                        msgWhat = 118;
                                        break;
                                }
                                if (msgWhat == -1) {
                                    return;
                                }
                                Message message = clientHandler.obtainMessage(msgWhat);
                                message.arg1 = 1;
                                message.obj = line;
                                clientHandler.sendMessage(message);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("ServerCharTcp", "handleClientMsg exception = " + e.getMessage());
                        return;
                    }
                }
            }
        }).start();
    }

    private void serveClient(Socket socket) {
        Log.d("ServerCharTcp", "responseClientMsg");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            writer.write("connect server success\n");
            writer.flush();
            readClientMessages(reader);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ServerCharTcp", "responseClientMsg EXCEPTION " + e.getMessage());
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stop() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }

        if (workThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workThread.quitSafely();
            } else {
                workThread.quit();
            }
        }

        if (null != serverSocket) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != clientSocket) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (clientHandler != null) {
            clientHandler.removeMessages(124);
        }
        instance = null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void sendMessage(String msg) {
        Log.d("ServerCharTcp", "sendMessage " + msg);
        workHandler.removeMessages(101);
        Message message = workHandler.obtainMessage(101);
        message.obj = msg;
        workHandler.sendMessage(message);
    }


    /**
     * 创建socket
     */
    public void startServer() {
        Log.d("ServerCharTcp", "initServerTcp");
        if (workHandler != null) {
            workHandler.removeMessages(100);
            workHandler.sendEmptyMessage(100);
        }
    }

    public void setClientHandler(Handler clientHandler) {
        this.clientHandler = clientHandler;
    }
}
