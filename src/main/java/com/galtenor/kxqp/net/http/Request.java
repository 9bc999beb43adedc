package com.galtenor.kxqp.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public enum Method {
        GET, POST
    }

    private final String url;
    private final Method method;
    private final RequestBody body;
    private final Map<String, String> headers;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
        this.headers = builder.headers;
    }

    public String url() {
        return url;
    }

    public Method method() {
        return method;
    }

    public RequestBody body() {
        return body;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public static class Builder {
        private String url;
        private Method method = Method.GET;
        private RequestBody body;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder method(Method method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder get() {
            return method(Method.GET, null);
        }

        public Builder post(RequestBody body) {
            return method(Method.POST, body);
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
