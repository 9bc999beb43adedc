package com.galtenor.kxqp.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's small HTTP client over HttpURLConnection: build a client, then newCall(request).execute() (blocking)
 * or enqueue(callback) (worker thread, callback on the main thread).
 */
public class HttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final int connectTimeout;
    private final int readTimeout;
    private final boolean retryOnConnectionFailure;

    private HttpClient(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
    }

    public Call newCall(Request request) {
        return new Call(request);
    }

    public class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        /** Runs the request on the calling thread; a failed connection gives a response with code -1. */
        public Response execute() {
            try {
                return executeOrThrow();
            } catch (IOException e) {
                e.printStackTrace();
                return new Response(request, -1, null);
            }
        }

        public void enqueue(final HttpCallback callback) {
            final Handler handler = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Response response = executeOrThrow();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    } catch (final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(request, e);
                            }
                        });
                    }
                }
            });
        }

        private Response executeOrThrow() throws IOException {
            try {
                return connect();
            } catch (IOException e) {
                if (!retryOnConnectionFailure) {
                    throw e;
                }
                return connect();
            }
        }

        private Response connect() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            try {
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setUseCaches(false);
                connection.setRequestMethod(request.method().name());
                for (Map.Entry<String, String> header : request.headers().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                RequestBody body = request.body();
                if (request.method() == Request.Method.POST) {
                    byte[] content = body == null ? new byte[0] : body.bytes();
                    if (body != null && body.contentType() != null && !request.headers().containsKey("Content-Type")) {
                        connection.setRequestProperty("Content-Type", body.contentType());
                    }
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(content.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(content);
                    } finally {
                        out.close();
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new Response(request, code, readAll(in));
            } finally {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static class Builder {
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private boolean retryOnConnectionFailure;

        public Builder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        public Builder setConnectTimeout(int millis) {
            return connectTimeout(millis);
        }

        public Builder setReadTimeout(int millis) {
            return readTimeout(millis);
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            this.retryOnConnectionFailure = retry;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
