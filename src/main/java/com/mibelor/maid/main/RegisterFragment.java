/*
 * Runs a phone-number sign-up screen inside the LoginActivity2 host, which must be the fragment's
 * activity. onCreate inflates the layout and wires the inputs, and each edit re-checks whether the
 * register button may be enabled. The get-code button asks PasswordValidator for an SMS code and
 * starts a 60-second countdown driven by timerHandler; the decoded reply stores the code and a
 * timestamp in preferences keyed by phone number. Submitting runs local checks, compares the typed
 * code with that stored entry, then posts an encrypted JSON payload of user, app and device
 * fields. On success the credentials are saved and the host switches to fragment 0.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.mibelor.maid.core.AliWebViewActivity;

public class RegisterFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private View rootView;
    private ImageView clearPasswordButton;
    private TextView registerButton;
    private Context context;
    /**
     * Host activity cast from getActivity() in onCreate; it supplies the prefilled account,
     * keyboard hiding and fragment switching.
     */
    private LoginActivity2 registerHost;
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * Tracks whether the password is currently shown as plain text; flipped by the eye button in
     * onClick case 2.
     */
    private boolean passwordVisible = false;
    private EditText identifyCodeInput;
    /**
     * Shared LoadingDialog instance, initialised with this context in onCreate and dismissed by
     * both HTTP callbacks of requestRegister.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Assigned only after a successful registration, when it is opened on the "USERINFO"
     * preferences file to hold the saved credentials.
     */
    private SharedPreferences userInfoPrefs;
    private TextView getCodeButton;
    private TextView countdownText;
    /**
     * Seconds left before a new code may be requested; set to 60 in requestIdentifyCode and
     * counted down by timerHandler.
     */
    private int countdownSeconds;
    private ImageView clearAccountButton;
    private static final String TAG = "RegisterFragment";
    private ImageView eyeSwitchButton;
    /**
     * Preferences file "MSG_INDENTIFY_CODE" holding, per phone number, the last received code
     * ("MSG_CODE_" + number) and when it arrived ("MSG_TIME_" + number).
     */
    private SharedPreferences msgCodePrefs;
    private String savedAccount;
    /**
     * Phone number the pending code reply belongs to; set in the success callback just before
     * handleCodeResponse, so the stored keys use the number that was requested rather than
     * whatever the field holds when the reply arrives.
     */
    private String codePhoneNumber;

    /**
     * Collects user, channel and device fields into a JSON string for the register request. rsn is
     * added after encodeRequest runs, and requestRegister passes 1. A JSONException yields "",
     * which requestRegister treats as a failure and reports as a server exception.
     */
    private String buildRegisterParams(String username, String password, int rsn) {
        RegisterParams registerParams = new RegisterParams();
        registerParams.appParams = new AppParams();
        registerParams.deviceInfo = new DeviceInfo();
        registerParams.userParams = new UserParams();
        ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
        registerParams.userParams.userName = username;
        registerParams.userParams.password = password;
        // The phone number field is sent empty; the phone number itself travels as the user name.
        registerParams.userParams.phoneNumber = "";
        registerParams.appParams.channelId = gameUtil.getChannelId();
        registerParams.appParams.subChannelId = gameUtil.getSubChannelId();
        registerParams.appParams.packageName = context.getPackageName();

        // 设备参数初始化
        registerParams.deviceInfo.androidId = DeviceIdUtils.getAndroidId(context);
        registerParams.deviceInfo.androidVersion = DeviceIdUtils.getAndroidVersion();
        registerParams.deviceInfo.sdkVersion = DeviceIdUtils.getSdkVersion();
        registerParams.deviceInfo.imei = DeviceIdUtils.getImei(context);
        registerParams.deviceInfo.imsi = DeviceIdUtils.getImsi(context);
        registerParams.deviceInfo.model = DeviceIdUtils.getModel();
        registerParams.deviceInfo.screen = DeviceIdUtils.getScreenSize(context);
        registerParams.deviceInfo.netType = DeviceIdUtils.getNetType(context);
        registerParams.deviceInfo.memInfo = gameUtil.getTotalMemory();
        final int sdk = Build.VERSION.SDK_INT;
        // The preferences mode is 0 below Honeycomb and 0x0004 from Honeycomb on, the same choice
        // this file makes for every preferences file it opens.
        final int mode = (sdk < Build.VERSION_CODES.HONEYCOMB) ? 0 : 0x0004;
        // The uid comes from the "userInfo" preferences file and is null when absent; it is sent
        // only when non-empty.
        String uid = context.getSharedPreferences("userInfo", mode).getString("uid", null);
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("userName", registerParams.userParams.userName);
            infoJson.put("pwd", registerParams.userParams.password);
            infoJson.put("phoneNumber", registerParams.userParams.phoneNumber);
            infoJson.put("chid", registerParams.appParams.channelId);
            infoJson.put("subchid", registerParams.appParams.subChannelId);
            infoJson.put("pkgName", registerParams.appParams.packageName);
            infoJson.put("aid", registerParams.deviceInfo.androidId);
            infoJson.put("andVer", registerParams.deviceInfo.androidVersion);
            infoJson.put("sdkVer", registerParams.deviceInfo.sdkVersion);
            infoJson.put("imei", registerParams.deviceInfo.imei);
            infoJson.put("imsi", registerParams.deviceInfo.imsi);
            infoJson.put("model", registerParams.deviceInfo.model);
            infoJson.put("screen", registerParams.deviceInfo.screen);
            infoJson.put("netType", registerParams.deviceInfo.netType);
            infoJson.put("memInfo", registerParams.deviceInfo.memInfo);
            // infoJson is replaced by the object that encodeRequest returns, so every key put
            // after this line is added to that returned object after the call and does not pass
            // through it.
            infoJson = gameUtil.encodeRequest(context, infoJson);
            infoJson.put("rsn", rsn);
            infoJson.put("issl", "0");
            infoJson.put("vercode", VersionUtil.getVersionCode(context));
            infoJson.put("vername", VersionUtil.getVersionName(context));
            if (!TextUtils.isEmpty(uid)) {
                infoJson.put("uid", uid);
            }
            return infoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "获取参数异常");
            return "";
        }
    }

    /**
     * Finds the views by resource name through ViewFinder and wires their listeners. The four
     * views looked up by tag carry the numbers 0 to 3, which line up with the cases in onClick,
     * where each view's tag is parsed as an integer.
     */
    private void initViews() {
        ViewFinder viewFinder = ViewFinder.from(context);
        accountInput = (EditText) viewFinder.findView("et_input_account", rootView);
        passwordInput = (EditText) viewFinder.findView("et_input_password", rootView);
        identifyCodeInput = (EditText) viewFinder.findView("et_input_identify_code", rootView);
        clearAccountButton = (ImageView) viewFinder.findView("iv_clear_account", rootView);
        countdownText = (TextView) viewFinder.findView("tv_time_down", rootView);
        clearPasswordButton = (ImageView) viewFinder.findViewWithTag(rootView, "iv_clear", 0);
        registerButton = (TextView) viewFinder.findViewWithTag(rootView, "tv_register", 1);
        eyeSwitchButton = (ImageView) viewFinder.findViewWithTag(rootView, "iv_switch", 2);
        getCodeButton = (TextView) viewFinder.findViewWithTag(rootView, "tv_get_indentify_code", 3);
        clearPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        eyeSwitchButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // The button starts disabled; updateRegisterButton enables it only once the account,
        // password and code fields are all non-empty.
        registerButton.setEnabled(false);
        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountInput.setText("");
            }
        });
        // The text watchers react only to later changes, so the clear icons are set here from
        // whatever text the fields already hold.
        clearAccountButton.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearPasswordButton.setVisibility(passwordInput.getText().toString().length() == 0 ? View.GONE : View
                .VISIBLE);

        // 键盘监听
        watchInput(accountInput, 0);
        watchInput(passwordInput, 1);
        watchInput(identifyCodeInput, 2);
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        identifyCodeInput.setOnEditorActionListener(this);


        //隐私协议
        TextView privateConventsTv = (TextView) viewFinder.findViewWithTag(rootView, "tv_protocol", 7);
        final  String appName = ResourceUtil.getString(context, "app_name");
        final  String content = String.format(
                ResourceUtil.getString(context, "protocol_note_majia"), appName
        );

        SpannableString spannableContent = new SpannableString(content);

        int textColor = ResourceUtil.getColor(context, "button_bg_nomal");

        ClickableSpan json = PermissionPrivacyManager.createPrivacySpan(context, false, textColor);
        ClickableSpan policy = PermissionPrivacyManager.createAgreementSpan(context, false, textColor);

        // The first 《…》 pair gets the agreement span and the last pair gets the privacy span.
        // endIndex + 1 makes the span include the closing bracket. For "我已阅读《用户协议》…", 《 sits at 4
        // and 》 at 9, so the span covers [4, 10). When the text holds only one pair, both spans
        // cover the same range. The text must contain both brackets.
        int starIndex = content.indexOf("《");
        int endIndex = content.indexOf("》");
        spannableContent.setSpan(policy, starIndex, endIndex+1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        starIndex = content.lastIndexOf("《");
        endIndex = content.lastIndexOf("》");
        spannableContent.setSpan(json, starIndex, endIndex+1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpans.
        privateConventsTv.setMovementMethod(LinkMovementMethod.getInstance());
        privateConventsTv.setText(spannableContent);
    }

    /**
     * Attaches a watcher that refreshes the register button on every edit. For the account (index
     * 0) and password (index 1) fields, it also shows the matching clear icon while the field has
     * text and hides it when the field is empty. Null fields are skipped.
     */
    private void watchInput(final EditText editText, final int index) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
                ImageView v;
                if (index == 0) {
                    v = clearAccountButton;
                } else if (index == 1) {
                    v = clearPasswordButton;
                } else {
                    return;
                }
                if (editable.toString().length() == 0) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Drives the resend countdown through message 100. Each tick decrements the count, shows it,
     * and schedules the next tick one second later. removeMessages first keeps only one tick chain
     * queued. Starting from 60, the 60th tick shows 0, and the 61st tick, about 61 s after the
     * request, restores the get-code button and hides the countdown.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // Stops ticking if the views were not found, so nothing is rescheduled.
                if (getCodeButton == null || countdownText == null) {
                    return;
                }
                //发送剩余时间
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    String seconds = ResourceUtil.getStringByName(context, "user_get_indentify_code_again");
                    countdownText.setText(countdownSeconds + seconds);
                    removeMessages(100);
                    sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Decodes the code-request reply with xorBase64Decode and UserPrefKeys.responseKey; a decoding
     * exception leaves data null, and the reply is then only logged. A missing "status" defaults
     * to "0", which shows the failure toast. With status "1", the "flag" picks the outcome: 0
     * stores the code, 1 reports the sending limit, and 2 reports an existing registration.
     */
    private void handleCodeResponse(String response) {
        String data = null;
        try {
            data = PayUtil.xorBase64Decode(response, UserPrefKeys.responseKey, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.optString("status", "0");
                Log.d(TAG, "status = " + status);
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    Log.d(TAG, "flag = " + flag);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The code and its arrival time are saved in two separate apply()
                            // edits under keys that use codePhoneNumber; submitRegister later
                            // reads them back with the current account text.
                            msgCodePrefs.edit().putString("MSG_CODE_" + codePhoneNumber,
                                    code).apply();
                            msgCodePrefs.edit().putLong("MSG_TIME_" + codePhoneNumber,
                                    System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) { //该手机号接收短信已达上限
                        String limitTips = ResourceUtil.getStringByName(context, "user_get_code_reach_limit");
                        ToastUtil.show(context, limitTips);
                    } else if (TextUtils.equals(flag, "2")) { //该手机号已注册
                        String hasRegister = ResourceUtil.getStringByName(context, "has_register");
                        ToastUtil.show(context, hasRegister);
                    } else {
                        Log.d(TAG, "暂无处理");
                    }
                } else {
                    String tips = ResourceUtil.getStringByName(context, "user_get_indentify_code_failed");
                    ToastUtil.show(context, tips);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }

        } else {
            Log.d(TAG, "data is empty");
        }
    }

    /**
     * Sends the registration once submitRegister's checks have passed. The JSON from
     * buildRegisterParams is AES-encrypted with the default key and posted, with the loading
     * dialog shown until either callback dismisses it. Unlike the code reply, the response is
     * parsed directly as JSON: flag 1 means success, flag 2 an existing user, and any other value,
     * empty body, parse error or transport error shows the server-exception toast.
     */
    private void requestRegister(final String username, final String password) {
        Log.d(TAG, "toserver start");
        final String requestParam = buildRegisterParams(username, password, 1);
        if (TextUtils.isEmpty(requestParam)) {
            Log.d(TAG, "requestParams is empty");
            String exception = ResourceUtil.getStringByName(context, "server_exception");
            ToastUtil.show(context, exception);
            return;
        }
        //开始loading
        loadingDialog.show("user_registering");
        final String data = AesCrypto.encryptWithDefaultKey(requestParam);//加密后数据
        HttpRequester.getInstance().post("https://api.example/register.php", data, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                //结束loading
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Log.d(TAG, "onsuccess = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int flag = jsonObject.optInt("flag");
                        Log.d(TAG, "flag = " + flag);
                        if (flag == 1) { //注册成功
                            // On success, stored pay records are cleared, the credentials are
                            // written encrypted to "USERINFO", an event with code 9000 is
                            // reported, and the host marks the agreement as accepted and shows
                            // fragment 0.
                            PayUtil.clearPayRecords(context);
                            int rid = jsonObject.optInt("rid");
                            String registerSuccess = ResourceUtil.getStringByName(context, "user_register_success");
                            ToastUtil.show(context, registerSuccess);

                            //保存用户信息到本地
                            final int sdk = Build.VERSION.SDK_INT;
                            userInfoPrefs = context.getSharedPreferences("USERINFO", sdk < Build.VERSION_CODES
                                    .HONEYCOMB ? 0 : 0x0004);
                            // This local variable hides the field of the same name, which is why
                            // the preferences file is reached through
                            // RegisterFragment.this.userInfoPrefs.
                            UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance();
                            userInfoPrefs.putEncryptedBoolean(RegisterFragment.this.userInfoPrefs,
                                    UserPrefKeys.switchAccountKey, false);
                            userInfoPrefs.putEncryptedString(RegisterFragment.this.userInfoPrefs, "USER_P002",
                                    password);
                            userInfoPrefs.putEncryptedString(RegisterFragment.this.userInfoPrefs, "USER_NAME",
                                    username);
                            userInfoPrefs.putEncryptedString(RegisterFragment.this.userInfoPrefs, UserPrefKeys
                                    .userNameKey, username);
                            //注册成功埋点
                            EventTracker.getInstance().newEvent()
                                    .setName("完成注册")
                                    .setCode(9000)
                                    .build()
                                    .report(context);
                            registerHost.setAgreeChecked(true);
                            registerHost.showFragment(0);
                        } else if (flag == 2) { // 用户已经注册
                            String hasRegister = ResourceUtil.getStringByName(context, "has_register");
                            ToastUtil.show(context, hasRegister);
                            // For an already registered number, the account text is kept, but the
                            // password and code are cleared so the user can re-enter them or go to
                            // login.
                            passwordInput.setText("");
                            identifyCodeInput.setText("");
                        } else {
                            String exception = ResourceUtil.getStringByName(context, "server_exception");
                            ToastUtil.show(context, exception);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "json exception");
                        String exception = ResourceUtil.getStringByName(context, "server_exception");
                        ToastUtil.show(context, exception);
                    }
                } else {
                    Log.d(TAG, "服务器返回为空");
                    String exception = ResourceUtil.getStringByName(context, "server_exception");
                    ToastUtil.show(context, exception);
                }
            }

            @Override
            public void onError(String failed) {
                //结束loading
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Log.d(TAG, "failed = " + failed);
                String exception = ResourceUtil.getStringByName(context, "server_exception");
                ToastUtil.show(context, exception);
            }
        });
    }

    /**
     * Checks that the trimmed account is non-empty, exactly 11 digits and that the network is up,
     * showing a toast and stopping at the first failure. It then requests a code of type 1. The
     * "sent" toast and the 60-second countdown start right after the request is dispatched, before
     * either callback has run.
     */
    private void requestIdentifyCode() {
        final String phoneNumber = accountInput.getText().toString().trim();
        int msgCode = 1;//验证码类型注册
        String tips = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            tips = ResourceUtil.getStringByName(context, "user_input_phone_number");
            ToastUtil.show(context, tips);
        } else {
            if (!isPhoneValid(phoneNumber)) {//手机号码不合法
                tips = ResourceUtil.getStringByName(context, "user_input_legal_phone_number");
                ToastUtil.show(context, tips);
            } else {
                if (DeviceIdUtils.isNetworkAvailable(context)) {
                    PasswordValidator.getInstance().sendIdentifyCode(phoneNumber, msgCode, new PasswordValidator
                            .ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, "response = " + response);
                            if (!TextUtils.isEmpty(response)) {
                                // codePhoneNumber is set before handleCodeResponse, which relies
                                // on it to build the preference keys.
                                codePhoneNumber = phoneNumber;
                                handleCodeResponse(response);
                            } else {
                                String msgFailed = ResourceUtil.getStringByName(context,
                                        "user_get_indentify_code_failed");
                                ToastUtil.show(context, msgFailed);
                                Log.d(TAG, "response is null");
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            String msgFailed = ResourceUtil.getStringByName(context,
                                    "user_get_indentify_code_failed");
                            Log.d(TAG, "msgFailed = " + msg);
                            ToastUtil.show(context, msgFailed);
                        }
                    }, context);

                    String msgSended = ResourceUtil.getStringByName(context, "user_get_code_has_send");
                    ToastUtil.show(context, msgSended);
                    //发送成功开始倒计时
                    if (getCodeButton == null || countdownText == null) {
                        return;
                    }
                    getCodeButton.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownSeconds = 60;
                    String resend = ResourceUtil.getStringByName(context, "user_get_indentify_code_again");
                    countdownText.setText(countdownSeconds + resend);
                    // Any tick already queued is dropped so a repeat request restarts a single
                    // countdown at 60.
                    timerHandler.removeMessages(100);
                    timerHandler.sendEmptyMessageDelayed(100, 1000);

                } else {
                    tips = ResourceUtil.getStringByName(context, "network_unavailable");
                    ToastUtil.show(context, tips);
                }
            }
        }

    }

    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else; "abc123" passes, while "abc_123"
     * or a 5-character string fails.
     */
    private boolean matchesPassword(String password) {
        String group = "^[0-9A-Za-z]{6,20}$";//数字加字母
        return Pattern.compile(group).matcher(password).matches();
    }

    /**
     * Checks run in order, and the first one that fails shows its toast and returns: network,
     * empty account, empty password, password length 6 to 20, 11-digit phone, password characters,
     * empty code, code age, code match. Only when all pass, and the paid or IMEI check does not
     * stop it, does requestRegister run.
     */
    private void submitRegister() {
        String tips = "";
        if (!DeviceIdUtils.isNetworkAvailable(context)) {
            tips = ResourceUtil.getStringByName(context, "network_unavailable");
            ToastUtil.show(context, tips);
            return;
        }
        String username = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            tips = ResourceUtil.getStringByName(context, "user_input_phone_number");
            ToastUtil.show(context, tips);
            return;
        }
        if (TextUtils.isEmpty(password)) {//密码不能为空
            tips = ResourceUtil.getStringByName(context, "please_set_password");
            ToastUtil.show(context, tips);
            return;
        }
        // Length is measured after trim(); a 21-character password hits this toast before the
        // character rule is checked.
        if (TextUtils.isEmpty(password) || (password.length() < 6 || password.length() > 20)) {//密码长度不正确
            tips = ResourceUtil.getStringByName(context, "account_password_length");
            ToastUtil.show(context, tips);
            return;
        }
        if (!isPhoneValid(username)) {//手机号码不合法
            tips = ResourceUtil.getStringByName(context, "user_input_legal_phone_number");
            ToastUtil.show(context, tips);
            return;
        }
        if (!matchesPassword(password)) {//密码规则不符合
            tips = ResourceUtil.getStringByName(context, "password_group");
            ToastUtil.show(context, tips);
            return;
        }
        if (TextUtils.isEmpty(identifyCodeInput.getText().toString().trim())) {//验证码为空
            tips = ResourceUtil.getStringByName(context, "user_input_indentify_code");
            ToastUtil.show(context, tips);
        } else {
            String code = identifyCodeInput.getText().toString().trim();
            // The stored code and time are looked up with the account currently typed, so a code
            // requested for a different number is not found here.
            String msgCode = msgCodePrefs.getString("MSG_CODE_" + accountInput.getText().toString().trim(), "");
            long msgTime = msgCodePrefs.getLong("MSG_TIME_" + accountInput.getText().toString().trim(), 0);
            // The age is whole minutes from integer division: 31.5 minutes gives 31, which counts
            // as expired, while 30.9 minutes gives 30 and is still accepted.
            int diffTime = (int) ((System.currentTimeMillis() - msgTime) / (1000 * 60));
            Log.d(TAG, "diffTime = " + diffTime);
            // When no code was stored, msgTime is 0, so the age test is skipped. The typed code,
            // known non-empty at this point, is then compared with the default "", fails, and
            // shows the code-error toast.
            if (diffTime > 30 && msgTime != 0) { //验证码超过30分钟失效
                String codeDied = ResourceUtil.getStringByName(context, "user_get_code_has_died");
                ToastUtil.show(context, codeDied);
            } else {
                if (!TextUtils.equals(code, msgCode)) { //验证码错误
                    String codeError = ResourceUtil.getStringByName(context, "user_get_code_error");
                    ToastUtil.show(context, codeError);
                } else { //注册
                    // For a paid install, registration also requires ShareUtil's IMEI check to
                    // pass; if it does not, the method returns without any further toast here.
                    if (PayUtil.isPaid(context) && !ShareUtil.getInstance().checkImeiOrPrompt(context)) {
                        Log.d(TAG, "没有获取到imei");
                        return;
                    }
                    requestRegister(username, password);
                }
            }

        }

    }

    private boolean isPhoneValid(String phoneNumber) {
        return matchesPhone(phoneNumber);
    }

    /**
     * Enables the register button only when all three fields hold text; the format and length
     * rules are left to submitRegister.
     */
    private void updateRegisterButton() {
        Log.d(TAG, "checkRegisterEnableState: ");
        //检查注册按钮是否可用
        //有账号,有密码,有验证码
        boolean hasAccount = !TextUtils.isEmpty(accountInput.getText().toString());
        boolean hasPassword = !TextUtils.isEmpty(passwordInput.getText().toString());
        boolean hasCode = !TextUtils.isEmpty(identifyCodeInput.getText().toString());

        registerButton.setEnabled(hasAccount && hasPassword && hasCode);
    }

    /**
     * matches() must cover the whole input, so this accepts exactly 11 ASCII digits: "12345678901"
     * passes, while 10 digits or a leading "+" fails.
     */
    private boolean matchesPhone(String phone) {
        String group = "\\d{11}$";
        return Pattern.compile(group).matcher(phone).matches();
    }


    /**
     * Dispatches on the view's tag parsed as an integer, so every view given this listener needs a
     * numeric tag.
     */
    @Override
    public void onClick(View view) {
        switch (Integer.valueOf(view.getTag().toString())) {
            case 0: //清除密码
                passwordInput.setText("");
                break;
            case 1: //注册

                registerHost.hideInputKeyBoard(registerButton);
                submitRegister();

                break;
            case 2: //查看密码
                if (passwordInput != null) {
                    // Flipping between HideReturns and Password transformations shows or masks the
                    // text. The flag is toggled afterwards, so the icon chosen below shows
                    // eye_open while the text is visible.
                    if (!passwordVisible) {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    // 切换后将EditText光标置于末尾
                    CharSequence charSequence = passwordInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                    // Both calls put the cursor at the end of the text after the transformation
                    // changes.
                    passwordInput.setSelection(charSequence.length());
                }
                int open = ResourceUtil.getIdByName(context, "eye_open");
                int close = ResourceUtil.getIdByName(context, "eye_close");
                if (!passwordVisible) {
                    eyeSwitchButton.setImageDrawable(context.getResources().getDrawable(close));
                } else {
                    eyeSwitchButton.setImageDrawable(context.getResources().getDrawable(open));
                }
                break;

            case 3://获取验证码
                requestIdentifyCode();
                break;
            case 4: //隐私协议
                // Opens the agreement page in AliWebViewActivity and applies the slide_left
                // animations looked up by name; the context is cast to Activity for
                // overridePendingTransition.
                Intent intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", "https://cdn.example/agreement/");
                intent.putExtra("from", "protocol");
                startActivity(intent);
                int in = getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
                int out = getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
                ((Activity) context).overridePendingTransition(in, out);
                break;
        }
    }

    /**
     * The layout is inflated and wired here, before onCreateView, which only returns this
     * rootView. The host must be a LoginActivity2, or the cast fails. The account field is
     * prefilled from the host's current input; because the watchers are already attached, setText
     * also refreshes the button state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        registerHost = (LoginActivity2) getActivity();
        context = registerHost;
        rootView = ResourceUtil.inflateLayout(context, "activity_register");
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        msgCodePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < Build.VERSION_CODES
                .HONEYCOMB ? 0 : 0x0004);
        savedAccount = registerHost.getInputText();
        initViews();
        accountInput.setText(registerHost.getInputText());
        clearAccountButton.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none runs after the fragment is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The IME "Go" action submits only while the register button is enabled, returning true to
     * consume the action; other actions fall through to default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_GO && registerButton.isEnabled()) { //该按钮可用
            registerHost.hideInputKeyBoard(textView);
            submitRegister();
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isAdded()) {
            if (hidden) { //隐藏时
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        //如果手机号没有值，则获取手机号的焦点如果有值，则获取密码焦点
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            passwordInput.requestFocus();
        }
    }
}
