package com.galtenor.kxqp.net.http;

import java.nio.charset.Charset;

public class RequestBody {
    private final byte[] content;
    private final String contentType;

    private RequestBody(Builder builder) {
        this.content = builder.content;
        this.contentType = builder.contentType;
    }

    public byte[] bytes() {
        return content;
    }

    public String contentType() {
        return contentType;
    }

    public static class Builder {
        private byte[] content = new byte[0];
        private String contentType;

        public Builder content(String content) {
            this.content = content == null ? new byte[0] : content.getBytes(Charset.forName("UTF-8"));
            return this;
        }

        public Builder content(byte[] content) {
            this.content = content == null ? new byte[0] : content;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public RequestBody build() {
            return new RequestBody(this);
        }
    }
}
