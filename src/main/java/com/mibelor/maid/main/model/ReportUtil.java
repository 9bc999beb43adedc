/*
 * Gathers package, channel, version, device and user identifiers into request and order strings.
 * buildRequestParams joins them as key=value pairs separated by & and passes the whole string
 * through PayUtil.xorBase64Encode. generateUniqueId joins its parts with underscores and caps the
 * length. The decode and digit helpers map character codes and digits to text.
 */
package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.UserInfoPrefs;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.util.Random;

public class ReportUtil {

    /**
     * Public and mutable, so any caller can replace the regex that matchesPattern tests against.
     */
    public static String matchPattern="";
    public static String decodeDefault(){
        return decodeCodes("",1);
    }
    public static String getChannel(Context context) {
        return UserInfoPrefs.getInstance().getUserId(context);
    }
    /**
     * Returns null when the package manager cannot find this app's own package, so callers must
     * handle null. ApkInfoHelper gets the context before its channel getters are read.
     */
    public static String buildRequestParams(Context context,String functions){
        try {
            ApkInfoHelper instance=ApkInfoHelper.getInstance();
            instance.setContext(context);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            StringBuffer stringBuffer=new StringBuffer();
            stringBuffer.append("pkg="+context.getPackageName());
            stringBuffer.append("&chid="+instance.getChannelId());
            stringBuffer.append("&subchid="+instance.getSubChannelId());
            stringBuffer.append("&vercode="+packageInfo.versionCode);
            stringBuffer.append("&vername="+packageInfo.versionName);
            stringBuffer.append(""+UserInfoPrefs.getInstance().getUserId(context));
            stringBuffer.append("&mainver="+VersionUtil.getMainVer(context));
            stringBuffer.append("&compver="+VersionUtil.getCompVer(context));
            stringBuffer.append("&phone_model=" + Build.MODEL);
            stringBuffer.append("" + Build.VERSION.RELEASE);
            String deviceId = DeviceIdUtils.getDeviceIdentifier(context);
            // Each identifier is appended only when non-empty, so an absent IMEI or IMSI adds no
            // bare &imei= or &imsi= key.
            if(!TextUtils.isEmpty(deviceId)){
                stringBuffer.append("" + deviceId);
            }
            String imei = DeviceIdUtils.getImei(context);
            if(!TextUtils.isEmpty(imei)){
                stringBuffer.append("&imei=" + imei);
            }
            String imsi = DeviceIdUtils.getImsi(context);
            if(!TextUtils.isEmpty(imsi)){
                stringBuffer.append("&imsi=" + imsi);
            }
            stringBuffer.append("&functions="+functions);
            String resultParam=PayUtil.xorBase64Encode(stringBuffer.toString(), "");
            return resultParam;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Each comma-separated field is parsed as an int and shifted down by ff to give one char. For
     * example, "66,67" with ff 1 gives codes 65 and 66, which is "AB". A field that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    private static String decodeCodes(String str, int ff) {
        StringBuffer sb = new StringBuffer();
        String[] arr = str.split(",");
        for (int i = 0; i < arr.length; i++) {
            sb.append((char) (Integer.parseInt(arr[i]) - ff));
        }
        return sb.toString();
    }

    public static boolean matchesPattern(String mark){
        // String.matches requires the whole mark to match matchPattern, not just part of it. A
        // null mark throws NullPointerException.
        if(mark.matches(matchPattern)){
          return true;
        }else{
            return false;
        }
    }



    /**
     * Joins six parts with underscores: the base62 form of the user id, the IMEI, the current
     * millis, two app meta values and a random int.
     */
    public static String generateUniqueId(Context context){
        String orderId=new StringBuffer().append(PayUtil.toBase62(UserInfoPrefs.getInstance().getUserId(context))).
                append("_").append(PayUtil.getImeiIfPermitted(context)).append("_").
                append(System.currentTimeMillis()).append("_").
                append(PayUtil.getAppMetaValue(context, "")).append("_").append(PayUtil.getAppMetaValue(context, "")).append("_").append(new Random().nextInt()).toString();

        // Only the first 60 characters are kept. A 75-character id loses its last 15, so the
        // random tail is cut first.
        if (orderId.length() > 60) {
            orderId = orderId.substring(0, 60);
        }
        return orderId;
    }

    public static String encodeDigits(String string) {
        // each digit selects the character at that index of the lookup string
        StringBuilder cleanString = new StringBuilder();
        // Every character must be a decimal digit, or parseInt throws NumberFormatException.
        for (int i = 0; i < string.length(); ++i) {
            cleanString.append(""
                    .charAt(Integer.parseInt(""+string.charAt(i))));
        }

        // StringBuilder.insert at offset 5 throws StringIndexOutOfBoundsException when fewer than
        // five digits were given.
        cleanString.insert(5, "");
        return cleanString.toString();
    }
}
