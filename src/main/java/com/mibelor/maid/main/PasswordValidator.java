package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.util.DeviceIdUtils;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Asks the backend to send an SMS code, and holds the password rule.
 * The reply (XOR-Base64 JSON {status, flag, code}) is decoded by the caller.
 */
public class PasswordValidator {
    private static final String CODE_URL = "http://api.example/identifycode.php";

    private static PasswordValidator instance;

    public interface ResultCallback extends HttpRequester.ResultCallback {
    }

    private PasswordValidator() {
    }

    public static synchronized PasswordValidator getInstance() {
        if (instance == null) {
            instance = new PasswordValidator();
        }
        return instance;
    }

    // 6 to 20 letters or digits
    public boolean isValid(String password) {
        return password != null && Pattern.compile("^[0-9A-Za-z]{6,20}$").matcher(password).matches();
    }

    // type: 1 = register, 2 = login
    public void requestCode(String phoneNumber, int type, ResultCallback callback, Context context) {
        String body = "";
        try {
            JSONObject json = new JSONObject();
            json.put("phoneNum", phoneNumber);
            json.put("type", type);
            json.put("aid", DeviceIdUtils.getAid(context));
            json.put("imei", DeviceIdUtils.getImei(context));
            json.put("imsi", DeviceIdUtils.getImsi(context));
            json.put("pkgName", context.getPackageName());
            json.put("model", DeviceIdUtils.getModel());
            body = AesCrypto.encryptWithDefaultKey(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.getInstance().post(CODE_URL, body, callback);
    }

    public void sendIdentifyCode(String phoneNumber, int type, ResultCallback callback, Context context) {
        requestCode(phoneNumber, type, callback, context);
    }
}
