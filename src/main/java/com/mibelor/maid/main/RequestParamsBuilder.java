/*
 * Builds and sends account requests and keeps the local login state in step with the answers. The
 * build methods gather device, version and channel fields into a JSONObject, add "uid" from the
 * "userInfo" prefs when present, and pass it through ApkInfoHelper.encodeRequest. login and
 * autoLogin encrypt that text, post it, decrypt the reply and parse it. Replies with flag 1 store
 * credentials and profile in the "USERINFO" prefs, and clearLocalUserInfo resets those keys. The
 * static PayUtil.rid is shared state: it is set on login and nulled on clear.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamsBuilder {
    /**
     * Lazily created on the first getInstance call; there is one shared instance per process.
     */
    private static RequestParamsBuilder instance = null;

    private RequestParamsBuilder() {

    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static RequestParamsBuilder getInstance() {
        if (instance == null) {
            synchronized (RequestParamsBuilder.class) {
                if (instance == null) {
                    instance = new RequestParamsBuilder();
                }
            }
        }

        return instance;
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(Context context, JSONObject resJson) {
// 通过解析返回结果resJson来获得用户信息
        int vip = resJson.optInt("vip");
        // optString gives "" and optInt gives 0 for missing keys, so a reply without these fields
        // overwrites stored values with "" or 0.
        String nickname = resJson.optString("nickname");
        int sex = resJson.optInt("sex", 0);
        String birthday = resJson.optString("birthday");
        String phoneNum = resJson.optString("phoneNum");
        Log.d("UserUtil", "phoneNumber = " + phoneNum);
        int rid = resJson.optInt("rid");
        UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance();
        // 4 is MODE_MULTI_PROCESS and 0 is MODE_PRIVATE. This is the same "USERINFO" file that
        // handleLoginResponse and clearLocalUserInfo write.
        SharedPreferences usinfo = context.getSharedPreferences("USERINFO",
                android.os.Build.VERSION.SDK_INT >= 11 ? 4 : 0); // MODE_MULTI_PROCESS
        userInfoPrefs.putEncryptedInt(usinfo, "USER_V001", vip);
        userInfoPrefs.putEncryptedString(usinfo, UserPrefKeys.NICKNAME_KEY, nickname);
        userInfoPrefs.putEncryptedInt(usinfo, UserPrefKeys.SEX_KEY, sex);
        userInfoPrefs.putEncryptedString(usinfo, UserPrefKeys.BIRTHDAY_KEY, birthday);
        userInfoPrefs.putEncryptedString(usinfo, UserPrefKeys.PHONE_KEY, phoneNum);
        userInfoPrefs.putEncryptedInt(usinfo, "USER_ID", rid);
        // Kept as a string: rid 42 gives "42", and a missing rid gives "0". clearLocalUserInfo
        // sets it back to null.
        PayUtil.rid = "" + rid;
    }

    /**
     * 处理登录结果
     */
    private void handleLoginResponse(Context context, JSONObject resJson, String userName, String password) {
        // A missing flag reads as 0, so only an explicit 1 changes any stored state; every other
        // value is ignored silently.
        int flag = resJson.optInt("flag");
        Log.d("UserUtil", "flag = " + flag);
        if (flag == 1) {// 登录成功
            // Pay records are cleared before the new user's data is written, so records from the
            // previous account do not carry over.
            PayUtil.clearPayRecords(context);
            ToastUtil.show(context, ResourceUtil.getString(context, "login_success"));

            SharedPreferences usinfo = context.getSharedPreferences("USERINFO",
                    android.os.Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance();
            userInfoPrefs.putEncryptedBoolean(usinfo, "SWITCH_ACCOUNT", true);
            userInfoPrefs.putEncryptedBoolean(usinfo, UserPrefKeys.LOGGED_IN_KEY, true);
            userInfoPrefs.putEncryptedString(usinfo, "USER_NAME", userName);
            // The password is stored as passed in; autoLogin passes "******", so a successful
            // auto-login overwrites this entry with that string.
            userInfoPrefs.putEncryptedString(usinfo, "USER_P002", password);

            // Profile fields are written after the credentials in the same prefs file. The apply
            // that follows writes OFFLINE_NOTICE unencrypted and commits to disk asynchronously.
            saveUserInfo(context, resJson);

            // 登录成功后将离线登录状态标志位置为false
            usinfo.edit().putBoolean("OFFLINE_NOTICE", false).apply();
        }
    }

    /**
     * 生成用户json
     */
    public String buildUserJson(Context context, String userName) {
        // Passing -1 means the flag == 1 branch never runs, so "forBindTicket" is left out.
        return buildUserJsonWithFlag(context, userName, -1);
    }

    /**
     * 生成用户json
     */
    public String buildUserJsonWithFlag(Context context, String userName, int flag) {
        // 编辑请求json
        ApkInfoHelper gu = ApkInfoHelper.getInstance();
        // Device and version fields are read before the empty-userName check, so they are gathered
        // even when the method returns "".
        String aid = DeviceIdUtils.getAid(context); // 获取设备id
        String imei = DeviceIdUtils.getImei(context); // 获取设备IMEI
        String imsi = DeviceIdUtils.getImsi(context); // 获取设备IMSI
        String pkgName = context.getPackageName(); // 获取包名
        String model = DeviceIdUtils.getModel(); // 获取手机型号
        String screen = DeviceIdUtils.getScreen(context); // 获取屏幕分辨率
        int compVer = VersionUtil.getCompVer(context);
        int mainVer = VersionUtil.getMainVer(context);
        int otaVer = gu.getOtaVersion();
        int chid = gu.getChannelId();
        int subChid = gu.getSubChannelId();
        int api = android.os.Build.VERSION.SDK_INT;


        // Null or empty userName gives "", the same value a JSONException gives, so callers must
        // treat "" as "no request".
        if (TextUtils.isEmpty(userName)) {
            Log.d("UserUtil", "userName is null");
            return "";
        }

        // "userInfo" is a different file from "USERINFO" because preference file names are
        // case-sensitive. uid is read here only to add it to the request.
        SharedPreferences pf = context.getSharedPreferences("userInfo",
                android.os.Build.VERSION.SDK_INT < 11 ? 0 : 4);
        String uid = pf.getString("uid", null);

        JSONObject userJson = new JSONObject();
        try {
            userJson.put("aid", aid);
            userJson.put("imei", imei);
            userJson.put("imsi", imsi);
            userJson.put("pkgName", pkgName);
            userJson.put("model", model);
            userJson.put("screen", screen);
            userJson.put("compVer", compVer);
            userJson.put("mainVer", mainVer);
            userJson.put("otaVer", otaVer);
            userJson.put("chid", chid);
            userJson.put("subchid", subChid);
            userJson.put("userName", userName);
            // 加入api值
            userJson.put("api", api);
            userJson.put("support", 1);
            if (!TextUtils.isEmpty(uid)) {
                userJson.put("uid", uid);
            }

            // Only flag 1 adds forBindTicket=1; every other value, including the -1 from
            // buildUserJson, leaves it out.
            if (flag == 1) {
                userJson.put("forBindTicket", 1);
            }

            // Any JSONException from the puts or from encodeRequest ends in the catch and returns
            // "".
            return gu.encodeRequest(context, userJson).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("UserUtil", "json exception");
            return "";
        }
    }

    /**
     * 生成登录json
     */
    public String buildLoginJson(Context context, String userName, String password, int isAuto) {
        // 编辑请求json
        ApkInfoHelper gu = ApkInfoHelper.getInstance();
        String aid = DeviceIdUtils.getAid(context); // 获取设备id
        String imei = DeviceIdUtils.getImei(context); // 获取设备IMEI
        String imsi = DeviceIdUtils.getImsi(context); // 获取设备IMSI
        String pkgName = context.getPackageName(); // 获取包名
        String model = DeviceIdUtils.getModel(); // 获取手机型号
        String screen = DeviceIdUtils.getScreen(context); // 获取屏幕分辨率
        int compVer = VersionUtil.getCompVer(context);
        int mainVer = VersionUtil.getMainVer(context);
        int otaVer = gu.getOtaVersion();
        int chid = gu.getChannelId();
        int subChid = gu.getSubChannelId();

        SharedPreferences pf = context.getSharedPreferences("userInfo",
                android.os.Build.VERSION.SDK_INT < 11 ? 0 : 4);
        String uid = pf.getString("uid", null);

        JSONObject userJson = new JSONObject();
        try {
            userJson.put("aid", aid);
            userJson.put("imei", imei);
            userJson.put("imsi", imsi);
            userJson.put("pkgName", pkgName);
            userJson.put("model", model);
            userJson.put("brand", DeviceIdUtils.getBrand());
            userJson.put("screen", screen);
            userJson.put("compVer", compVer);
            userJson.put("mainVer", mainVer);
            userJson.put("currentMainVer", VersionUtil.getCurrentMainVer(context));
            userJson.put("otaVer", otaVer);
            userJson.put("apiLevel", android.os.Build.VERSION.SDK_INT);
            userJson.put("targetSdkVer", context.getApplicationInfo().targetSdkVersion);
            userJson.put("chid", chid);
            userJson.put("subchid", subChid);
            userJson.put("userName", userName);
            // pwd and type carry the arguments unchanged; autoLogin sends "******" with type 3.
            userJson.put("pwd", password);
            userJson.put("type", isAuto);
            userJson.put("vercode", VersionUtil.getVersionCode(context));
            userJson.put("vername", VersionUtil.getVersionName(context));
            if (!TextUtils.isEmpty(uid)) {
                userJson.put("uid", uid);
            }
            return gu.encodeRequest(context, userJson).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("UserUtil", "json exception");
            return "";
        }
    }

    /**
     * 用户输入密码登录接口调用
     */
    public void login(final Context context, String loginJson, final String userName, final String password) {
        // loginJson is expected to come from buildLoginJson. The request is encrypted with
        // AesCrypto's default key, and the reply is decrypted with UserPrefKeys.AES_KEY.
        String encodeJson = AesCrypto.encryptWithDefaultKey(loginJson);
        Log.d("UserUtil", "content : " + encodeJson);
        HttpRequester.getInstance().post("https://api.example/login.php", encodeJson, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String strResponse) {
                Log.d("UserUtil", "response = " + strResponse);
                String origin;
                try {
                    origin = AesCrypto.decrypt(strResponse, UserPrefKeys.AES_KEY);
                    // An empty decrypted reply or a decrypt exception ends the callback with only
                    // a log line, and no login state changes.
                    if (TextUtils.isEmpty(origin)) {
                        Log.d("UserUtil", "content is empty");
                        return;
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.d("UserUtil", "AES exception = " + e1.getMessage());
                    return;
                }
                JSONObject resJson;
                try {
                    resJson = new JSONObject(origin);
                    int od = resJson.optInt("od");
                    // od == 1 is only logged. Any other value, including a missing od read as 0,
                    // goes to handleLoginResponse, which then checks flag.
                    if (od == 1) {
                        Log.d("UserUtil", "od = " + od);
                    } else {
                        handleLoginResponse(context, resJson, userName, password);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("UserUtil", "json exception");
                    return;
                }
            }

            @Override
            public void onError(String info) {
                // Network failures are only logged; stored user data is left as it was.
                Log.d("UserUtil", "onFailed info = " + info);
            }
        });
    }

    /**
     * 清除本地保存的用户信息
     */
    public void clearLocalUserInfo(SharedPreferences usinfo, Context context) {

        Log.d("UserUtil", "clearLocalUserInfo: ");
        UserInfoPrefs sp = UserInfoPrefs.getInstance();
        // Removes the entry keyed by the current user id from the "alipay" prefs file with a
        // synchronous commit whose result is ignored.
        context.getSharedPreferences("alipay", 4).edit().remove(sp.getUserId(context)).commit();//alipay清空
        // SWITCH_ACCOUNT is set true both here and on a successful login.
        sp.putEncryptedBoolean(usinfo, "SWITCH_ACCOUNT", true);
        // Resetting USER_ID to 0 means a later buildSessionJson leaves out "rid", because it only
        // sends ids greater than 0.
        sp.putEncryptedInt(usinfo, "USER_ID", 0);
        sp.putEncryptedBoolean(usinfo, UserPrefKeys.LOGGED_IN_KEY, false);

        sp.putEncryptedInt(usinfo, "USER_V001", 0);
        sp.putEncryptedString(usinfo, UserPrefKeys.NICKNAME_KEY, "");
        sp.putEncryptedInt(usinfo, UserPrefKeys.SEX_KEY, 0);
        sp.putEncryptedString(usinfo, UserPrefKeys.BIRTHDAY_KEY, "");
        sp.putEncryptedString(usinfo, UserPrefKeys.PHONE_KEY, "");
        sp.putEncryptedString(usinfo, UserPrefKeys.ORDER_KEY, "");
        sp.putEncryptedString(usinfo, "MM_ORDER", "");

        sp.putEncryptedString(usinfo, "USER_P002", "");
        // Pairs with saveUserInfo, which sets this static on login.
        PayUtil.rid = null;
    }

    /**
     * 生成session请求json
     */
    public String buildSessionJson(SharedPreferences usinfo, Context context) {
        // 编辑json
        ApkInfoHelper gu = ApkInfoHelper.getInstance();
        String aid = DeviceIdUtils.getAid(context);
        String imei = DeviceIdUtils.getImei(context);
        String imsi = DeviceIdUtils.getImsi(context);
        String pkgName = context.getPackageName();
        String model = DeviceIdUtils.getModel();
        String screen = DeviceIdUtils.getScreen(context);
        int compVer = VersionUtil.getCompVer(context);
        int mainVer = VersionUtil.getMainVer(context);
        int otaVer = gu.getOtaVersion();
        int chid = gu.getChannelId();
        int subChid = gu.getSubChannelId();
        int api = android.os.Build.VERSION.SDK_INT;

        SharedPreferences pf = context.getSharedPreferences("userInfo",
                android.os.Build.VERSION.SDK_INT < 11 ? 0 : 4);
        String uid = pf.getString("uid", null);

        String userName;

        // A null prefs object gives "" even though the device fields above have already been read.
        if (usinfo == null) {
            Log.d("UserUtil", "userInfo SP is null");
            return "";
        } else {
            // userName and userid come from the encrypted USER_NAME and USER_ID entries written by
            // handleLoginResponse and saveUserInfo.
            userName = UserInfoPrefs.getInstance().getDecryptedString(usinfo, "USER_NAME");
            int userid = UserInfoPrefs.getInstance().getEncryptedInt(usinfo, "USER_ID");
            JSONObject json = new JSONObject();
            try {
                json.put("aid", aid);
                json.put("imei", imei);
                json.put("imsi", imsi);
                json.put("pkgName", pkgName);
                json.put("model", model);
                json.put("screen", screen);
                json.put("compVer", compVer);
                json.put("mainVer", mainVer);
                json.put("otaVer", otaVer);
                json.put("chid", chid);
                json.put("subchid", subChid);
                json.put("userName", userName);
                json.put("targetSdkVer", VersionUtil.getTargetSdkVer(context));
                // Example: after clearLocalUserInfo the stored id is 0, so "rid" is left out of
                // the request.
                if (userid > 0) {// 不能存入无效的rid值
                    json.put("rid", userid);
                }
                // 加入api值
                json.put("api", api);
                json.put("support", 1);
                // Session requests send both support and support2 as 1, while
                // buildUserJsonWithFlag sends only support.
                json.put("support2", 1);
                if (!TextUtils.isEmpty(uid)) {
                    json.put("uid", uid);
                }
                return gu.encodeRequest(context, json).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("UserUtil", "json exception");
                return "";
            }
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin(final Context context, final String userName) {
        Log.d("UserUtil", "autoLogin: ");
        // Calls the shared instance's buildLoginJson with the fixed password "******" and type 3.
        // Neither value is checked here.
        String userJson = getInstance().buildLoginJson(context, userName, "******", 3);
        String encodeJson = AesCrypto.encryptWithDefaultKey(userJson);
        HttpRequester.getInstance().post("https://api.example/login.php", encodeJson, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String strResponse) {
                Log.d("UserUtil", "response = " + strResponse);
                String origin = "";
                try {
                    // As in login, an empty reply or a decrypt failure returns quietly.
                    origin = AesCrypto.decrypt(strResponse, UserPrefKeys.AES_KEY);
                    if (TextUtils.isEmpty(origin)) {
                        return;
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.d("UserUtil", "AES exception = " + e1.getMessage());
                    return;
                }
                JSONObject resJson = null;
                try {
                    resJson = new JSONObject(origin);
                    int od = resJson.optInt("od");
                    if (od == 1) {
                        Log.d("UserUtil", "od = " + od);
                    } else {
                        // On flag 1 this stores "******" under the password key, replacing any
                        // password saved by an earlier manual login.
                        handleLoginResponse(context, resJson, userName,
                                "******");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("UserUtil", "json exception");
                    return;
                }
            }

            @Override
            public void onError(String info) {
                // As in login, only logs, with no retry and no change to stored state.
                Log.d("UserUtil", "onFailed info = " + info);
            }
        });
    }

}
