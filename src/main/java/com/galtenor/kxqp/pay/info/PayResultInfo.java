package com.galtenor.kxqp.pay.info;

/** What the server answered about a paid multi-engine order: where to download the engine. */
public class PayResultInfo {
    private final String downloadUrl;

    public PayResultInfo(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
