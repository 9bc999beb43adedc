/*
 * Replacement of the app's own backend (the *.example hosts the code names), for tests and the start command.
 * One loopback server, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; the hosts reach it through the hosts file
 * given to the JVM (stubs/test/hosts) and HTTPS is trusted through the keystore the build makes (target/backend.jks).
 * Each endpoint group registers the paths the code calls and answers from the state it was sent.
 */
package com.galtenor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One endpoint: answers a call. */
    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    /** A request as the server received it. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;
        public final byte[] rawBody;
        public final Map<String, String> headers;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Whether it came over HTTPS. */
        public boolean secure;

        Call(String method, String host, String path, String query, byte[] rawBody, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.rawBody = rawBody;
            this.body = new String(rawBody, StandardCharsets.UTF_8);
            this.headers = headers;
            parseForm(query);
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    if (eq < 0) {
                        params.put(URLDecoder.decode(pair, "UTF-8"), "");
                    } else {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                } catch (Exception e) {
                    params.put(pair, "");
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** What an endpoint answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<String, String>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] data) {
            return new Reply(200, "application/octet-stream", data);
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    private static final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    /** Every request received since start(), oldest first. */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private static HttpServer http;
    private static HttpsServer https;

    private Backend() {
    }

    /** Registers an endpoint for a path ("/login.php") or for one host and path ("api.example/login.php"). */
    public static synchronized void route(String key, Endpoint endpoint) {
        routes.put(key, endpoint);
    }

    /** Starts the server with fresh state; stop() releases the ports. */
    public static synchronized void start() throws Exception {
        stop();
        routes.clear();
        calls.clear();
        StartEndpoints.register();
        CloneEndpoints.register();
        PayEndpoints.register();
        UpdateEndpoints.register();
        PushEndpoints.register();
        ScreensEndpoints.register();
        AccountEndpoints.register();
        ShareEndpoints.register();
        AdEndpoints.register();
        SettingsEndpoints.register();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.start();
    }

    /** Stops outside the class lock: stop() waits for the dispatcher, which may be waiting for that lock in serve(). */
    public static void stop() {
        HttpServer[] servers;
        synchronized (Backend.class) {
            servers = new HttpServer[] {http, https};
            http = null;
            https = null;
        }
        for (HttpServer server : servers) {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /** The calls received for a path, oldest first. */
    public static List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            String host = headers.containsKey("host") ? headers.get("host").replaceFirst(":\\d+$", "") : "";
            Call call = new Call(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body.toByteArray(), headers);
            call.secure = exchange instanceof HttpsExchange;
            calls.add(call);
            Endpoint endpoint;
            synchronized (Backend.class) {
                endpoint = routes.get(host + call.path);
                if (endpoint == null) {
                    endpoint = routes.get(call.path);
                }
            }
            Reply reply = endpoint == null ? Reply.status(404) : endpoint.handle(call);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> e : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(e.getKey(), e.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            exchange.close();
        }
    }
}
