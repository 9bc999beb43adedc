/*
 * Sends asynchronous HTTP GET and POST requests through the library HttpClient and reports each
 * outcome to a ResultCallback as a string. getInstance hands out one shared instance, but each
 * call builds its own client with 30 second connect and read timeouts, so requests share no client
 * state. Only status 200 counts as success and delivers the body text; any other status and any
 * transport failure go to onError.
 */
package com.mibelor.maid.main;

import com.galtenor.kxqp.net.http.HttpCallback;
import com.galtenor.kxqp.net.http.Request;
import com.galtenor.kxqp.net.http.Response;
import com.galtenor.kxqp.net.http.HttpClient;
import com.galtenor.kxqp.net.http.RequestBody;

public class HttpRequester {

  private static HttpRequester instance;

  private HttpRequester() {
  }

  public static HttpRequester getInstance() {
    // The outer check skips locking once the instance exists; the inner check stops two threads
    // that both saw null from each creating one.
    if (instance == null) {
      synchronized (HttpRequester.class) {
        if (instance == null) {
          instance = new HttpRequester();
        }
      }
    }
    return instance;
  }

  public void get(String url, ResultCallback callback) {
    HttpClient httpsUtils = new HttpClient.Builder()
        .setConnectTimeout(30 * 1000)
        .setReadTimeout(30 * 1000)
        .build();
    Request request = new Request.Builder().url(url).build();
    httpsUtils.newCall(request).enqueue(new HttpCallback() {
      @Override
      public void onFail(Request request, Exception e) {
        callback.onError("Find exception " + e.getMessage());
      }

      @Override
      public void onResponse(Response response) {
        // Only status 200 passes; a 204 or 301 still goes to onError with the fixed message and
        // not the body.
        if (response.code() == 200) {
          callback.onSuccess(response.body().string());
        } else {
          callback.onError("info is null");
        }
      }
    });

  }

  public void post(String url, String params, ResultCallback callback) {
    HttpClient httpsUtils = new HttpClient.Builder()
        .setConnectTimeout(30 * 1000)
        .setReadTimeout(30 * 1000)
        .build();

    // params becomes the request body content exactly as given; no encoding is applied here.
    Request request = new Request.Builder()
        .url(url)
        .post(new RequestBody.Builder().content(params).build()).build();
    httpsUtils
        .newCall(request)
        .enqueue(new HttpCallback() {
          @Override
          public void onFail(Request request, Exception e) {
            callback.onError("Find exception " + e.getMessage());
          }

          @Override
          public void onResponse(Response response) {
            if (response.code() == 200) {
              callback.onSuccess(response.body().string());
            } else {
              callback.onError("info is null");
            }
          }
        });
  }

  public interface ResultCallback {
    void onSuccess(String content);

    /**
     * onError forwards to onFailed, whose default does nothing, so a callback may override either
     * name; one that overrides neither drops failures without notice.
     */
    default void onError(String error) {
      onFailed(error);
    }

    // Some callers name the failure onFailed.
    default void onFailed(String error) {
    }
  }
}
