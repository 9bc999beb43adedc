package com.galtenor.kxqp.net.http;

import java.nio.charset.Charset;

public class Response {
    private final Request request;
    private final int code;
    private final Body body;

    Response(Request request, int code, byte[] content) {
        this.request = request;
        this.code = code;
        this.body = new Body(content);
    }

    public Request request() {
        return request;
    }

    /** HTTP status, or -1 when no answer came (connection failure). */
    public int code() {
        return code;
    }

    public Body body() {
        return body;
    }

    public static class Body {
        private final byte[] content;

        Body(byte[] content) {
            this.content = content == null ? new byte[0] : content;
        }

        public byte[] bytes() {
            return content;
        }

        public String string() {
            return new String(content, Charset.forName("UTF-8"));
        }
    }
}
