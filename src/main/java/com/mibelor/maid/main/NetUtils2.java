/*
 * Installs a TlsSocketFactory as the default HttpsURLConnection socket factory on API 22
 * (LOLLIPOP_MR1) and below. The inited flag makes only the first call of init() do the work, and
 * every call logs the flag.
 */
package com.mibelor.maid.main;

import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.net.ssl.TlsSocketFactory;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络相关的工具类
 */

public class NetUtils2 {

    public static String TAG = "NetUtils";
    private static boolean inited = false;

    /**
     * 低版本系统上设置默认的SSLSocketFactory
     */
    public static void init(){
        // The flag is set even when the factory constructor throws, so a failed install is never
        // retried.
        if(!inited) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {  //判断手机系统版本号
                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            inited = true;
        }
        Log.d("NetUtils","init inited = "+inited);
    }
}
