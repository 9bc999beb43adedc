package com.galtenor.kxqp.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts: ids, Build strings, network state, storage paths. Telephony ids (IMEI, IMSI,
 * ICCID, phone number) are "" without READ_PHONE_STATE or when the system withholds them.
 */
public class DeviceIdUtils {

    // Set by PlatformSdk.initProcess: whether telephony ids may be read at all.
    public static boolean enableFlag = true;
    // Set by PlatformSdk.initProcess alongside enableFlag; nothing reads it here.
    public static boolean legacyFlag = false;

    private static Context appContext;

    private static Context remember(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return context;
    }

    // For the calls without a context: the context of an earlier call, else the application.
    private static Context context() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    appContext = (Context) app;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return appContext;
    }

    // ids

    public static String getAndroidId(Context context) {
        if (remember(context) == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAid(Context context) {
        return getAndroidId(context);
    }

    public static String getLocalDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getDeviceIdentifier(Context context) {
        return getAndroidId(context);
    }

    public static String getSessionKey(Context context) {
        return getAndroidId(context);
    }

    public static boolean hasDeviceId(Context context) {
        return !TextUtils.isEmpty(getAndroidId(context));
    }

    public static boolean isDeviceIdValid(Context context) {
        return hasDeviceId(context);
    }

    public static boolean isDeviceValid(Context context) {
        return hasDeviceId(context);
    }

    private static TelephonyManager telephony(Context context) {
        if (!enableFlag || remember(context) == null
                || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String id = tm == null ? null : tm.getSimSerialNumber();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    // Build strings

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getModel(Context context) {
        return getModel();
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getVendor() {
        return getManufacturer();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // "<width>x<height>" in pixels.
    public static String getScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getScreenSize(Context context) {
        return getScreen(context);
    }

    // storage

    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getSdCardPath() {
        return getExternalPath();
    }

    public static boolean isCacheSupported() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // network

    private static NetworkInfo activeNetwork(Context context) {
        if (remember(context) == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isRequestAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkAllowed() {
        return isNetworkAvailable(context());
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        return isWifiConnected(context());
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // Wi-Fi, or a 4G/5G mobile network.
    public static boolean isHighSpeed() {
        Context context = context();
        if (isWifiConnected(context)) {
            return true;
        }
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE
                || info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR);
    }

    // "wifi", "mobile" or "none".
    public static String getNetworkType(Context context) {
        if (isWifiConnected(context)) {
            return "wifi";
        }
        return isNetworkAvailable(context) ? "mobile" : "none";
    }

    public static String getNetType(Context context) {
        return getNetworkType(context);
    }
}
