/*
 * Sends HTTP POST requests on background threads and passes the results back either through
 * SharedPreferences or through a Callback. init installs a TLS socket factory as the process-wide
 * HTTPS default on older Android versions, and a static flag makes later calls skip that step.
 * getDownloadMode calls init, then posts the app's package, version and channel identifiers as a
 * form body. When the JSON reply has status "1", it stores the reply's "skip" value under a fixed
 * SharedPreferences key. postData posts a caller-supplied body to an http or https URL and calls
 * the Callback on the worker thread, not on the caller's thread.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import com.galtenor.kxqp.net.ssl.TlsSocketFactory;

public class HttpUtils {

    /**
     * Set by the first init call and never reset, so later calls skip the SDK check and the
     * factory install.
     */
    private static boolean inited;

    public static void init() {
        if (!inited) {
            // On API level 22 and below, the custom TlsSocketFactory becomes the default for every
            // HttpsURLConnection opened afterwards. If building it fails, the error is printed but
            // inited is still set, so init does not retry.
            if (Build.VERSION.SDK_INT <= 22) {
                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            inited = true;
        }
        // Logs on every call, including calls after the flag is already set.
        Log.d("NetUtils", "init inited = " + inited);
    }

    /**
     * The Context is not used; this overload only forwards to init().
     */
    public static void init(Context context) {
        init();
    }

    public static void getDownloadMode(Context context) {
        Log.d("HttpUtils", "getDownloadMode()");
        init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                try {
                    conn = (HttpsURLConnection) new URL("https://config.example/ppConfig.php")
                            .openConnection();
                    // This explicit factory overrides, for this one connection, any default that
                    // init installed.
                    conn.setSSLSocketFactory(createTrustSocketFactory());
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    OutputStream output = conn.getOutputStream();
                    StringBuilder builder = new StringBuilder();
                    // The body reads like
                    // pkg=...&versionName=...&versionCode=...&mainCh=...&subCh=...&issl=1. Values
                    // are appended as-is without URL encoding, and getBytes uses the platform
                    // default charset.
                    builder.append("pkg=").append(context.getPackageName());
                    builder.append("&versionName=").append(getVersionName(context));
                    builder.append("&versionCode=").append(getVersionCode(context));
                    builder.append("&mainCh=").append(GameUtilBuild.getMainChId(context));
                    builder.append("&subCh=").append(GameUtilBuild.getSubChId(context));
                    builder.append("&issl=1");
                    output.write(builder.toString().getBytes());
                    output.flush();
                    output.close();
                    Log.d("HttpUtils", "getResponseCode():" + conn.getResponseCode());
                    // Any status other than 200 skips reading the body and only disconnects.
                    if (conn.getResponseCode() == 200) {
                        InputStreamReader inputReader = new InputStreamReader(conn.getInputStream());
                        StringBuilder back = new StringBuilder();
                        char[] buf = new char[1024];
                        int len;
                        while ((len = inputReader.read(buf)) != -1) {
                            back.append(buf, 0, len);
                        }
                        JSONObject object = new JSONObject(back.toString());
                        Log.d("WHEG", object.toString());
                        // The String casts throw ClassCastException if the server sends a number,
                        // for example status 1 instead of "1". A missing key throws JSONException.
                        // Either way the catch below logs it and nothing is stored.
                        if ("1".equals((String) object.get("status"))) {
                            String downLoadResult = (String)object.get("skip");
                            // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, which
                            // this background thread can afford.
                            context.getSharedPreferences("activity_icon_sp_file", 0)
                                    .edit().putString("wa_download_mode_string", downLoadResult)
                                    .commit();
                        }
                        inputReader.close();
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    Log.e("HttpUtils", "getDownloadMode", e);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Any exception is swallowed, so a failed lookup returns 0 and looks the same as a real
     * version code of 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            String pkgName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    public static SSLSocketFactory createTrustSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // Uses the system's default trust managers to verify server certificates
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is presented. A new SSLContext is
        // built on every call.
        sslContext.init(null, null, new SecureRandom());
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        return ssf;
    }

    /**
     * Returns "" when the lookup throws; versionName itself may be null if the manifest does not
     * set it.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            String pkgName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     *
     * 请求数据的示例
     *
     * HttpUtils.postData(url, params, new HttpUtils.Callback() {
     *     @Override
     *     public void onSuccess(String data) {
     *         Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
     *     }
     *
     *     @Override
     *     public void onFailure(String msg) {
     *         Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
     *     }
     * });
     */
    public static void postData(final String url, final String data, final Callback callback) {
        new Thread((new Runnable() {
            public void run() {
                HttpsURLConnection https = null;
                HttpURLConnection http = null;

                // Everything in this try falls into the catch below, including the caller's
                // onSuccess. An exception thrown by onSuccess is only logged and does not trigger
                // onFailure.
                boolean succeeded = false;
                try {
                    boolean isHttps = url != null && url.startsWith("https");
                    URL requestUrl = new URL(url);
                    if (isHttps) {
                        https = (HttpsURLConnection) requestUrl.openConnection();
                        https.setSSLSocketFactory(HttpUtils.createTrustSocketFactory());
                    } else {
                        http = (HttpURLConnection) requestUrl.openConnection();
                    }

                    if (isHttps) {
                        https.setRequestMethod("POST");
                        https.setReadTimeout(30000);
                        https.setConnectTimeout(30000);
                        https.setDoOutput(true);
                        OutputStream output = https.getOutputStream();
                        // A null data throws NullPointerException here, which ends in
                        // onFailure("").
                        output.write(data.getBytes());
                        output.flush();
                        output.close();
                    } else {
                        http.setRequestMethod("POST");
                        http.setReadTimeout(30000);
                        http.setConnectTimeout(30000);
                        http.setDoOutput(true);
                        OutputStream output = http.getOutputStream();
                        output.write(data.getBytes());
                        output.flush();
                        output.close();
                    }

                    int responseCode = isHttps?https.getResponseCode():http.getResponseCode();
                    // Only a 200 reply can reach onSuccess. Any other status calls onFailure with
                    // an empty message.
                    if (responseCode == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(isHttps?https.getInputStream():http.getInputStream()));
                        StringBuffer buffer = new StringBuffer();

                        String line;
                        // readLine strips line terminators, so a body of "a\nb" reaches onSuccess
                        // as "ab".
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }

                        reader.close();
                        String returnString = buffer.toString();
                        // A 200 reply with an empty body is reported as a failure.
                        if (TextUtils.isEmpty(returnString)) {
                            callback.onFailure("");
                        } else {
                            succeeded = true;
                            callback.onSuccess(returnString);
                        }
                    } else {
                        callback.onFailure("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!succeeded) {
                        callback.onFailure("");
                    }
                } finally {
                    // At most one of the two connections is non-null; whichever was opened is
                    // disconnected whatever the outcome.
                    if (http != null) {
                        http.disconnect();
                    }

                    if (https != null) {
                        https.disconnect();
                    }

                }

            }
        })).start();
    }

    /**
     * Implementations are invoked on the request's worker thread. Every onFailure call from
     * postData passes an empty message.
     */
    public interface Callback {
        void onSuccess(String data);

        void onFailure(String msg);
    }
}
