/*
 * Provides static helpers for building payment order data: device identifiers, GMT+8 time strings,
 * URL key=value pairs, base-62 conversion of decimal strings, manifest metadata lookups and a
 * reversible XOR plus Base64 string transform with a default key. getOutTradeNo combines most of
 * these. It joins the version code, the base-62 channel ids, the Android id, the stored uid, the
 * user id, the flag and a random int into one underscore-separated id of at most 64 characters. A
 * static field holds pass-back parameters set by one caller and read by another.
 */
package com.galtenor.kxqp.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.main.UserInfoPrefs;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

public class PayHandleUtil {

    private static final String TAG = "PayHandleUtil";
    public static final String LYL_KEY = "lylptpay";

    /**
     * The index is the digit value: 0-9 map to '0'-'9', 10-35 to 'a'-'z' and 36-61 to 'A'-'Z',
     * giving 62 entries.
     */
    private static char[] charSetArray = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
        'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D',
        'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
        'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    public static String getAndroidId(Context context) {
      // A null context returns null without calling DeviceIdUtils.
      return context != null ? DeviceIdUtils.getAndroidId(context) : null;
    }

    /**
     * The zone is fixed to GMT+8 whatever the device zone, so 0 gives "1970-01-01 08:00:00"; if
     * formatting throws, null is returned.
     */
    public static String getBeiJinTime(long currentTime) {
        String timeStr = null;
        try {
            Date date = new Date(currentTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = format.format(date);
        } catch (Exception e) {
        }
        return timeStr;
    }

    /**
     * For example ("a", "x y", true) yields "a=x+y", because URLEncoder encodes a space as '+'; if
     * UTF-8 were unsupported, the raw value is used instead.
     */
    public static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Static and shared by every caller: setPassBackParams writes it and the getter returns it
     * without using its context.
     */
    private static String sPassBackParams;

    public static String getPassBackParams(Context context) {
        return sPassBackParams;
    }

    /**
     * 十进制转62进制
     *
     * @param decimal 传入10进制
     * @return 62进制
     */
    public static String convertDecimalTo62Hex(String decimal) {
        try {
            Stack<Character> stack = new Stack<Character>();
            StringBuilder result = new StringBuilder(0);
            // A null or non-numeric input makes Long.valueOf throw, and the catch returns the
            // input unchanged; a null input therefore returns null.
            Long digital = Long.valueOf(decimal);
            // An input of "0" skips the loop and returns an empty string. For "125": 125 = 2*62 +
            // 1, so '1' is pushed, then '2', and popping gives "21".
            while (digital != 0) {
                // Equals digital % 62 for non-negative values; a negative input gives a negative
                // index, which throws and is caught, so the input is returned unchanged.
                Long intf = new Long(digital - (digital / 62) * 62);
                Long i = digital / 62;
                stack.add(charSetArray[intf.intValue()]);
                digital = i;
            }

            // Remainders were pushed least significant first, so popping emits the most
            // significant digit first.
            for (; !stack.isEmpty(); ) {
                result.append(stack.pop());
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return decimal;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // The runtime permission check applies only when both the device API level and the app's
        // target are 23 or higher; otherwise the call goes straight to DeviceIdUtils.
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {
            if (context != null && context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        return DeviceIdUtils.getImei(context);
    }

    /**
     * Only "VersionCode", "MainChId" and "SubChId" are recognised; any other key returns "", and
     * any exception, such as a missing metadata bundle, also returns "". An absent metadata entry
     * becomes the string "null" through String.valueOf.
     */
    public static String getManifestMeta(Context context, String key) {
        try {
            String value = "";
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                if (key.equals("VersionCode")) {
                    PackageInfo pi = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                    if (pi != null) {
                        value = String.valueOf(pi.versionCode);
                    }
                } else if (key.equals("MainChId")) {
                    value = String.valueOf(info.metaData.get("MainChId"));
                } else if (key.equals("SubChId")) {
                    value = String.valueOf(info.metaData.get("SubChId"));
                }
            }
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOutTradeNo(Context context, String flg) {
        return getOutTradeNo(context, flg, null);
    }

    public static String getOutTradeNo(Context context, String flg, String otnPassBack) {
        // Produces A<versionCode>_<main62>_<sub62>_<androidId>_<uid62>_i_<rid>_<flag62>_<random>,
        // where the random int may be negative and so may carry a '-' sign.
        StringBuffer sb = new StringBuffer("A");
        sb.append(getManifestMeta(context, "VersionCode"));
        sb.append("_");
        sb.append(convertDecimalTo62Hex(VersionUtil.getMainChannelId(context) + ""));
        sb.append("_");
        sb.append(convertDecimalTo62Hex(VersionUtil.getSubChannelId(context) + ""));
        sb.append("_");
        sb.append(getAndroidId(context));
        sb.append("_");
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo",
            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String uid = sharedPreferences.getString("uid", null);
        // A missing uid is null, which the conversion returns unchanged, so "null" is appended.
        sb.append(convertDecimalTo62Hex(uid));
        sb.append("_");
        sb.append("i");
        sb.append("_");
        String rid = UserInfoPrefs.getInstance().getUserId(context);
        PayHandleUtil.log(TAG, "rid = " + rid);
        // Empty or "0" ids are written as "0"; converting "0" would otherwise give an empty
        // segment.
        if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
            rid = "0";
        } else {
            rid = convertDecimalTo62Hex(rid);
        }
        sb.append(rid);
        sb.append("_");
        String tooHex = convertDecimalTo62Hex(flg);
        Log.d(TAG, "flag = " + flg + ", to62Hex = " + tooHex);
        sb.append(tooHex);
        sb.append("_");
        sb.append(new Random().nextInt());
        String oid = sb.toString();
        // Truncation keeps the first 64 characters, so an over-long id loses its random suffix
        // first.
        if (oid.length() > 64) {
            oid = oid.substring(0, 64);
        }
        return oid;
    }

    /**
     * Every key byte is XORed into every data byte in turn, so the net effect is a single XOR of
     * each data byte with the XOR of all key bytes; for example, key bytes 0x01 and 0x03 act as
     * 0x02. Because XOR undoes itself, decrypt with the same key restores the bytes.
     * Base64.DEFAULT output includes line breaks. Any exception returns null.
     */
    public static String encrypt(String content, String key) {
        try {
            String result = null;
            byte[] keyBytes = key.getBytes("utf-8");
            byte[] dataBytes = content.getBytes("utf-8");
            for (int i = 0; i < keyBytes.length; i++) {
                byte keyData = keyBytes[i];
                for (int j = 0; j < dataBytes.length; j++) {
                    dataBytes[j] ^= keyData;
                }
            }
            result = Base64.encodeToString(dataBytes, Base64.DEFAULT);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String content) {
        return encrypt(content, LYL_KEY);
    }


    /**
     * decodeType "utf-8" returns the restored text, "base64" returns the restored bytes re-encoded
     * as Base64, and any other value returns null; the comparison ignores case.
     */
    public static String decrypt(String content, String key, String decodeType) {
        try {
            String result = null;
            byte[] keyBytes = key.getBytes("utf-8");
            byte[] enBytes = Base64.decode(content, Base64.DEFAULT);
            for (int i = 0; i < keyBytes.length; i++) {
                byte keyData = keyBytes[i];
                for (int j = 0; j < enBytes.length; j++) {
                    enBytes[j] ^= keyData;
                }
            }

            if (decodeType.equalsIgnoreCase("utf-8")) {
                result = new String(enBytes, "utf-8");
            } else if (decodeType.equalsIgnoreCase("base64")) {
                result = Base64.encodeToString(enBytes, Base64.DEFAULT);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String content, String decodeType) {
        return decrypt(content, LYL_KEY, decodeType);
    }

    public static void log(String tag, Object msg) {
        // Every message is prefixed with "MSG:".
        Log.d(tag, "MSG:" + msg);
    }

    public static void setPassBackParams(String params) {
        sPassBackParams = params;
    }
}
