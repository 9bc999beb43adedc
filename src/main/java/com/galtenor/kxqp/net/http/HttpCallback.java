package com.galtenor.kxqp.net.http;

/**
 * Result of an enqueued call; HttpClient delivers both methods on the main thread.
 */
public interface HttpCallback {
    void onFail(Request request, Exception e);

    void onResponse(Response response);
}
