/*
 * Thin blocking HTTP helpers over the HttpClient builder API that return the response body as a
 * string. get, getJson and the post variants each build a fresh client with the given connect and
 * read timeouts. Every helper returns the body only on status 200 and null for any other code. The
 * short forms use 5000 connect and 10000 read, and postWithHeaders carries all the POST options.
 */
package com.mibelor.maid.main;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.net.http.HttpClient;
import com.galtenor.kxqp.net.http.Request;
import com.galtenor.kxqp.net.http.RequestBody;
import com.galtenor.kxqp.net.http.Response;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {
    public static String TAG = "NetUtils";

    public static String getDefault(String url) {
        return get(url, 5000, 10000);
    }

    /**
     * Same as get, but also sends a JSON Content-Type header on the request.
     */
    public static String getJson(String url, int connectTimeout, int readTimeout) {
        Response response = new HttpClient.Builder().readTimeout(readTimeout).connectTimeout(connectTimeout)
                .build().newCall(new Request.Builder().url(url).addHeader("Content-Type", "application/json").build())
                .execute();
        if (response.code() == 200) {
            return response.body().string();
        }
        return null;
    }

    /**
     * Connection-failure retry is off here, unlike post and postWithTimeout, which turn it on and
     * send no extra headers.
     */
    public static String postJson(String url, String data) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        return postWithHeaders(url, data, 5000, 10000, header, false);
    }

    public static String postWithTimeout(String url, String data, int connectTimeout, int readTimeout) {
        return postWithHeaders(url, data, connectTimeout, readTimeout, null, true);
    }

    public static String postWithHeaders(String url, String data, int connectTimeout, int readTimeout, Map<String, String> headers, boolean retryOnConnectionFailure) {
        HttpClient.Builder builder = new HttpClient.Builder().readTimeout(readTimeout).connectTimeout(connectTimeout)
                .retryOnConnectionFailure(retryOnConnectionFailure);
        HttpClient client = builder.build();
        Request.Builder request = new Request.Builder();
        request.url(url).method(Request.Method.POST, new RequestBody.Builder().content(data).build());
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // A header with an empty name or value is logged and skipped; the other headers
                // are still sent.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    Log.e(TAG, "post: header error " + key + "\t" + value);
                    continue;
                }
                request.addHeader(key, value);
            }
        }
        Response response = client.newCall(request.build()).execute();
        // Any other status, including other 2xx codes, yields null.
        if (response.code() == 200) {
            return response.body().string();
        }
        return null;
    }

    public static String get(String url, int connectTimeout, int readTimeout) {
        Response response = new HttpClient.Builder().readTimeout(readTimeout).connectTimeout(connectTimeout)
                .build().newCall(new Request.Builder().url(url).build()).execute();
        if (response.code() == 200) {
            return response.body().string();
        }
        return null;
    }

    public static String post(String url, String data) {
        return postWithTimeout(url, data, 5000, 10000);
    }

}
