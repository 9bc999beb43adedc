/*
 * Runs a login screen with three modes: password, SMS code, and a combined mode that asks for both
 * after the server flags the account. Text watchers on the fields enable the login button, then
 * submitLogin validates input and checkAccountThenRun posts an encrypted account check whose reply
 * flag decides whether to go on, switch to combined mode, or hand the account to host fragment 1.
 * The login goes through sendLoginRequest and postLoginRequest, whose decrypted reply either opens
 * a switch-device dialog or reaches handleLoginResult, which stores the user data in the
 * "USERINFO" preferences and closes the host. A main-thread Handler runs the code countdown, the
 * server-error reset and the final exit step, and SMS codes are stored per account in
 * "MSG_INDENTIFY_CODE" preferences so they can be checked locally.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.ui.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.mibelor.maid.core.AliWebViewActivity;

/**
 * 登录界面
 */

public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Owning activity, cast in onCreate; every callback here assumes the fragment is attached to a
     * LoginActivity2.
     */
    private LoginActivity2 host;
    private Context context;
    private View rootView;
    private TextView switchModeText;
    /**
     * "USERINFO" preferences that hold the encrypted user name, password and profile; re-fetched
     * in handleLoginResult and clearUserInfo.
     */
    private SharedPreferences userPrefs;
    /**
     * Holds "MSG_CODE_<account>" and "MSG_TIME_<account>" entries, written when a code arrives and
     * read by checkIdentifyCodeInput.
     */
    private SharedPreferences msgPrefs;
    private RelativeLayout codeRow;
    private RelativeLayout passwordRow;
    private EditText passwordInput;
    private EditText accountInput;
    private TextView loginButton;
    private TextView forgetPasswordText;
    private TextView getCodeButton;
    private TextView countdownText;
    private ImageView eyeToggle;
    private ImageView clearPasswordButton;
    private ImageView clearAccountButton;
    private EditText codeInput;
    /**
     * Shared LoadingDialog singleton; each end path of a request dismisses it, and onDestroy
     * clears its context.
     */
    private LoadingDialog loadingHelper;

    /**
     * Seconds left before a new code can be requested; set to 60 in requestIdentifyCode and
     * lowered by handler message 100.
     */
    private int countdownSeconds;
    private final int MODE_PASSWORD = 0;
    private final int MODE_CODE = 1;
    private final int MODE_ACCOUNT_CHECK = 2;
    /**
     * Current mode, one of the three constants above; it decides which fields
     * updateLoginButtonState and submitLogin require.
     */
    private int loginMode = MODE_PASSWORD;

    /**
     * Kept so that a second "od" reply dismisses the earlier dialog before showing a new one.
     */
    private Dialog switchDeviceDialog;
    /**
     * True while the password is shown as plain text; flipped by the eye toggle (tag 1).
     */
    private boolean passwordVisible;
    /**
     * Decrypted stored user name; it is the key suffix for the SMS code and time entries, and it
     * falls back to the host's input text when empty.
     */
    private String savedAccount;

    // 1: 登录完成, 10: 服务器异常, 100: 验证码倒计时
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // Sent after the version check thread finishes, so the exit runs on the main
                // thread.
                case 1:
                    finishLogin();
                    break;
                // Common failure path for network errors, bad replies and failed writes: toast,
                // dismiss the loading dialog and blank the profile.
                case 10:
                    String serverException = ResourceUtil.getString(context, "server_exception");
                    ToastUtil.showToast(context, serverException);
                    clearUserInfo();
                    break;
                // Countdown tick. Starting from 60, the first tick shows 59; once 0 is shown, the
                // next tick restores the button, about 61 seconds in all. removeMessages keeps
                // only one pending tick.
                case 100:
                    // Guard in case the views were never found.
                    if (getCodeButton != null && countdownText != null) {
                        if (countdownSeconds > 0) {
                            countdownSeconds--;
                            String builder = countdownSeconds + ResourceUtil.getString(context, "user_get_indentify_code_again");
                            countdownText.setText(builder);
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            getCodeButton.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No inflation here: the view is built in onCreate and the same instance is returned.
        Log.d("LoginFragment", "onCreateView: ");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LoginFragment", "onCreate: ");
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        host = ((LoginActivity2) getActivity());
        context = host;
        // Layout is resolved by name through ResourceUtil rather than by a generated R id.
        rootView = ResourceUtil.getLayoutView(context, "activity_login");

        loadingHelper = LoadingDialog.getInstance();
        loadingHelper.setContext(context);

        // MODE_MULTI_PROCESS exists from API 11 and makes the file be reloaded when another
        // process changes it; older devices get MODE_PRIVATE.
        userPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // initViews must run before setLoginMode, which reads the view fields it fills.
        initViews();
        setLoginMode(loginMode);

    }

    private void setLoginMode(int mode) {
        //设置登录方式
        loginMode = mode;
        // Password mode shows only the password row, code mode shows only the code row, and
        // combined mode shows both and hides the switch link, so the user cannot leave it from
        // here.
        switch (mode) {
            case MODE_PASSWORD:
                forgetPasswordText.setVisibility(View.VISIBLE);
                passwordRow.setVisibility(View.VISIBLE);
                codeRow.setVisibility(View.GONE);
                switchModeText.setVisibility(View.VISIBLE);
                switchModeText.setText(ResourceUtil.getString(context, "user_indentify_code_login"));
                break;
            case MODE_CODE:
                passwordRow.setVisibility(View.GONE);
                codeRow.setVisibility(View.VISIBLE);
                forgetPasswordText.setVisibility(View.INVISIBLE);
                switchModeText.setVisibility(View.VISIBLE);
                switchModeText.setText(ResourceUtil.getString(context, "user_password_login"));
                break;
            case MODE_ACCOUNT_CHECK:
                passwordRow.setVisibility(View.VISIBLE);
                codeRow.setVisibility(View.VISIBLE);
                forgetPasswordText.setVisibility(View.VISIBLE);
                //密码和验证码同时输入，隐藏switchmodetext
                switchModeText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The required fields depend on the mode, so the button state is recomputed on each
        // switch.
        updateLoginButtonState();

        // Focus goes to the first field still needing input: account if empty, else the code row
        // in code or combined mode, else the password field.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            if (mode != MODE_PASSWORD) {
                codeRow.requestFocus();
            } else {
                passwordInput.requestFocus();
            }
        }
    }

    /**
     * Views are looked up by resource name; clickable ones also get an Integer tag (0 to 5, 7)
     * that onClick switches on.
     */
    private void initViews() {
        ViewFinder vf = ViewFinder.getInstance(context);
        accountInput = (EditText) vf.findView("et_input_account", rootView);
        clearAccountButton = (ImageView) vf.findView("iv_clear_account", rootView);

        passwordInput = (EditText) vf.findView("et_input_password", rootView);
        passwordRow = (RelativeLayout) vf.findView("rl_input_mm", rootView);

        codeInput = (EditText) vf.findView("et_input_identify_code", rootView);
        codeRow = (RelativeLayout) vf.findView("rl_input_indentify_code", rootView);

        countdownText = (TextView) vf.findView("tv_time_down", rootView);

        // These tags must match the cases in onClick: 0 clear password, 1 eye, 2 login, 3 forgot
        // password, 4 get code, 5 switch mode.
        clearPasswordButton = (ImageView) (vf.findTaggedView(rootView, "iv_clear", 0));
        eyeToggle = (ImageView) vf.findTaggedView(rootView, "iv_switch", 1);

        loginButton = (TextView) vf.findTaggedView(rootView, "tv_login", 2);

        forgetPasswordText = (TextView) vf.findTaggedView(rootView, "tv_forget_pwd", 3);
        getCodeButton = (TextView) vf.findTaggedView(rootView, "tv_get_indentify_code", 4);
        switchModeText = (TextView) vf.findTaggedView(rootView, "tv_swtich", 5);

        // All tagged buttons share this fragment as listener, so onClick tells them apart only by
        // tag.
        clearPasswordButton.setOnClickListener(this);
        eyeToggle.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        switchModeText.setOnClickListener(this);

        clearPasswordButton

                .setVisibility(passwordInput.getText().toString().length() == 0 ? View.GONE
                        : View.VISIBLE);

        // Pre-fills the account with the last stored user name and keeps it in savedAccount for
        // code lookups.
        savedAccount = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, "USER_NAME");

        accountInput.setText(savedAccount);

        clearAccountButton

                .setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE
                        : View.VISIBLE);

        //清除输入
        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });
        // Stays disabled until a text watcher finds the fields the mode needs.
        loginButton.setEnabled(false);

        // Second argument picks which clear button to toggle: 0 account, 1 password; 2 (code) only
        // refreshes the login button.
        addClearWatcher(accountInput, 0);
        addClearWatcher(passwordInput, 1);
        addClearWatcher(codeInput, 2);

        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        codeInput.setOnEditorActionListener(this);

        TextView tvProtolocol = (TextView) vf.findTaggedView(rootView, "tv_protocol", 7);
        //隐私政策描述
        String appName = ResourceUtil.getString(context, "app_name");

        // The format string is filled with the app name before spans are placed, so the bracket
        // indexes below refer to the final text.
        String s = ResourceUtil.getString(context, "protocol_note_majia");
        s = String.format(s, appName);
        SpannableString ss = new SpannableString(s);
        int color = ResourceUtil.getColor(context, "button_bg_nomal");

        ClickableSpan cPolicy = PermissionPrivacyManager.createPrivacyPolicySpan(context, false, color);
        ClickableSpan cService = PermissionPrivacyManager.createServiceAgreementSpan(context, false, color);

        // The first 《…》 pair gets the service agreement link and the last pair the privacy policy;
        // with one pair both spans cover it. End is right + 1 so the closing bracket is included.
        // The text needs at least one pair, or setSpan gets a negative start.
        int left = s.indexOf('《');
        int right = s.indexOf('》');
        int left2 = s.lastIndexOf('《');
        int right2 = s.lastIndexOf('》');

        ss.setSpan(cService, left, right + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(cPolicy, left2, right2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for ClickableSpan clicks to reach the spans.
        tvProtolocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtolocol.setText(ss);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the tag, so any view using this listener must carry an Integer tag or this
        // throws.
        int tag = (int) v.getTag();
        // getIdentifier returns 0 when the animation is missing, and overridePendingTransition
        // then plays no animation.
        int animIn = getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
        int animOut = getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
        switch (tag) {
            case 0:
                passwordInput.setText("");
                break;
            case 1:
                //显示明文密码
                int eyeOpen = ResourceUtil.getDrawableId(context, "eye_open");
                int eyeClose = ResourceUtil.getDrawableId(context, "eye_close");
                if (passwordInput != null) {
                    if (!passwordVisible) {
                        // Switching transformation methods swaps between plain and masked text
                        // without changing the content.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // After exchange of password-type, make the text line facing to the end.
                    // In other ways, when exchange type from text to passowrd, the cursor of text
                    // line still in the center.
                    passwordVisible = !passwordVisible;
                    // The cursor is moved to the end twice, via Selection and setSelection, so the
                    // caret does not stay mid-text after the type change.
                    passwordInput.postInvalidate();
                    Editable etbale = passwordInput.getText();
                    if (etbale instanceof Spannable) {
                        Spannable spanText = etbale;
                        Selection.setSelection(spanText, etbale.length());
                    }

                    //调整光标的位置
                    int cursorPosition = etbale.length();
                    passwordInput.setSelection(cursorPosition);
                }
                // Reads the already flipped flag, so the icon shows the new state.
                if (!passwordVisible) {
                    //隐藏样式
                    eyeToggle.setImageDrawable(context.getResources().getDrawable(eyeClose));
                } else {
                    //显示样式
                    eyeToggle.setImageDrawable(context.getResources().getDrawable(eyeOpen));
                }
                break;
            case 2:
                submitLogin();
                break;
            case 3:
                // Request code 1 is matched in onActivityResult; the typed account is passed along
                // as "phone_number".
                Intent gotoIden = new Intent(context, IdentifyCodeActivity.class);
                gotoIden.putExtra("phone_number", accountInput.getText().toString());
                startActivityForResult(gotoIden, 1);
                ((Activity) context).overridePendingTransition(animIn, animOut);
                break;
            case 4:
                requestIdentifyCode();
                break;
            case 5:
                toggleLoginMode();
                break;
            case 6:
                // Opens phone binding with the stored user name and the email the host received
                // from the account check.
                Intent intent = new Intent(context, PhoneBindActivity.class);
                intent.putExtra("phone", savedAccount);
                intent.putExtra("email", host.getAccount());
                startActivity(intent);
                ((Activity) context).overridePendingTransition(animIn, animOut);
                break;
            default:
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestIdentifyCode() {
        // Only 11-digit numbers may ask for a code; anything else gets a toast and no request.
        final PasswordValidator requester = PasswordValidator.getInstance();
        final String account = accountInput.getText().toString().trim();
        if (!isPhoneNumber(account)) {
            String msgFormatError = ResourceUtil
                    .getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, msgFormatError);
            return;
        }

        // sync false makes the account check dismiss the loading dialog for every flag, since no
        // login request follows.
        checkAccountThenRun(context, account, false, new CheckCallback() {
            @Override
            public void onChecked() {
                // The code request is sent with purpose 2; its reply is handled asynchronously in
                // handleIdentifyCodeResponse.
                requester.requestCode(account, 2, new PasswordValidator.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("LoginFragment", "response = " + response);
                        if (!TextUtils.isEmpty(response)) {
                            handleIdentifyCodeResponse(response);
                        } else {
                            String message = ResourceUtil.getString(context, "user_get_indentify_code_failed");
                            ToastUtil.showToast(context, message);
                            Log.d("LoginFragment", "response is null");
                        }
                    }
                    @Override
                    public void onError(String info) {
                        String message = ResourceUtil.getString(context, "user_get_indentify_code_failed");
                        Log.d("LoginFragment", "msgFailed = " + info);
                        ToastUtil.showToast(context, message);
                    }
                }, context);

                // The sent toast and countdown start as soon as the request is issued, not when
                // its reply arrives, so a failed request still locks the button for about a
                // minute.
                String format = ResourceUtil.getString(context, "user_get_code_has_send");
                ToastUtil.showToast(context, format);
                if (getCodeButton != null && countdownText != null) {
                    getCodeButton.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownSeconds = 60;
                    String str = countdownSeconds
                            + ResourceUtil
                            .getString(context, "user_get_indentify_code_again");
                    countdownText.setText(str);
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });
    }

    private void handleIdentifyCodeResponse(String response) {
        // Makes sure the code is stored under a non-empty account key when no user name was saved
        // yet.
        if (TextUtils.isEmpty(savedAccount)) {
            savedAccount = host.getInputText();
        }
        String decryptedContent = null;
        try {
            // The reply is Base64 text XORed with the secret key; a decode failure leaves the
            // content null and ends the method below.
            decryptedContent = PayUtil.xorBase64Decode(response, UserPrefKeys.SECRET_KEY, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LoginFragment", "exception = " + e.getMessage());
        }

        // Empty or undecodable replies are dropped silently, with no toast.
        if (TextUtils.isEmpty(decryptedContent)) {
            Log.d("LoginFragment", "data is empty");
            return;
        }
        try {
            // 成功发送验证码
            /*
             * { "status":1, //状态码 1成功 0失败 "flag":0, //标志位 0未超过限制 1已经达到每日请求限制
             * "code":"111111", //验证码 }
             */
            JSONObject jsonObject = new JSONObject(decryptedContent);
            // Both fields are read as strings defaulting to "0". Status "1" with flag "0" stores
            // the code, flag "1" shows the daily-limit toast, any other flag does nothing; any
            // other status shows the failure toast.
            String status = jsonObject.optString("status", "0");
            String flag = jsonObject.optString("flag", "0");
            Log.d("LoginFragment", "status:" + status + "  flag:" + flag);
            String message;
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "0")) {
                    //未达到每日请求限制
                    String code = jsonObject.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        Log.d("LoginFragment", "code received");
                        // Code and receipt time are saved under the same account suffix;
                        // checkIdentifyCodeInput compares against the code and expires it after 30
                        // minutes.
                        msgPrefs.edit().putString("MSG_CODE_" + savedAccount, code).apply();
                        msgPrefs.edit().putLong("MSG_TIME_" + savedAccount, System.currentTimeMillis()).apply();
                    } else {
                        Log.d("LoginFragment", "code is empty");
                    }
                    return;
                } else if (TextUtils.equals(flag, "1")) {
                    message = ResourceUtil.getString(context, "user_get_code_reach_limit");
                } else {
                    Log.d("LoginFragment", "暂无处理");
                    return;
                }
            } else {
                message = ResourceUtil.getString(context, "user_get_indentify_code_failed");
            }
            ToastUtil.showToast(context, message);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("LoginFragment", "exception = " + e.getMessage());
        }
    }

    private void toggleLoginMode() {
        // Any mode other than password, including combined mode, leads to password mode.
        final int mode = loginMode == MODE_PASSWORD ? MODE_CODE : MODE_PASSWORD;
        setLoginMode(mode);
    }

    private void addClearWatcher(final EditText v, final int inputType) {
        // Null fields are skipped so a missing view does not crash setup.
        if (v == null) {
            return;
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit of any watched field so the login button always matches
                // the current mode's needs.
                updateLoginButtonState();
                if (inputType == 0) {
                    clearAccountButton.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                } else if (inputType == 1) {
                    clearPasswordButton.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        };
        v.addTextChangedListener(textWatcher);
    }

    private void submitLogin() {
        // Stops before validation when offline; checkAccountThenRun repeats this check for the
        // code-request path.
        boolean connected = DeviceIdUtils.isNetworkAvailable(context);
        if (!connected) {
            String networkUnavailable = ResourceUtil
                    .getString(context, "network_unavailable");
            ToastUtil.showToast(context, networkUnavailable);
            return;
        }
        // All inputs are trimmed, so surrounding spaces never count toward the length rules.
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String vadeCode = codeInput.getText().toString().trim();

        if (!checkAccountFormat(account)) {
            return;
        }
        // mode 1 means password login and 3 means code login; -1 stops. Each check shows its own
        // toast, and the && in combined mode stops at the first failure, so only one toast
        // appears.
        final int mode;
        if (loginMode == MODE_PASSWORD) {
            if (!checkPasswordInput(password)) {
                mode = -1;
            } else {
                mode = 1;
            }
        } else if (loginMode == MODE_CODE) {
            if (checkIdentifyCodeInput(vadeCode)) {
                mode = 3;
            } else {
                mode = -1;
            }
        } else if (loginMode == MODE_ACCOUNT_CHECK) {
            if (checkPasswordInput(password) && checkIdentifyCodeInput(vadeCode)) {
                mode = 1;
            } else {
                mode = -1;
            }
        } else {
            mode = -1;
        }
        if (mode != -1) {
            // sync true keeps the loading dialog up through the account check and the login
            // request when the flag is 1; postLoginRequest dismisses it.
            checkAccountThenRun(context, account, true, new CheckCallback() {
                @Override
                public void onChecked() {
                    if (mode == 3) {
                        // Code login sends the literal "******" instead of the typed password,
                        // with flag 3.
                        sendLoginRequest(account, "******", 3);
                    } else {
                        sendLoginRequest(account, password, 1);
                    }
                }
            });
        }
    }

    /**
     * Gate run before both a code request and a login; checkCallback runs only when the server
     * flag allows it, so the caller's action may never run.
     */
    private void checkAccountThenRun(Context context, final String account, final boolean sync, final CheckCallback checkCallback) {
        boolean connected = DeviceIdUtils.isNetworkAvailable(context);
        if (!connected) {
            String networkUnavailable = ResourceUtil
                    .getString(context, "network_unavailable");
            ToastUtil.showToast(context, networkUnavailable);
            return;
        }
        // Repeated here because requestIdentifyCode reaches this method after checking only the
        // phone pattern.
        if (!checkAccountFormat(account)) {
            return;
        }
        // Empty parameters end the check silently, leaving no dialog shown.
        String params = RequestParamsBuilder.getInstance().buildUserJson(context, account);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        Log.d("LoginFragment", "checkAccount: requestParams:" + params);
        String content = AesCrypto.encryptWithDefaultKey(params);
        loadingHelper.show("checking");

        // Unlike the login reply, this reply is parsed as plain JSON without decryption.
        HttpRequester.getInstance().post("http://api.example/difflogin.php", content,

                new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("LoginFragment", "onSuccess: response:" + response);
                        try {
                            JSONObject data = new JSONObject(response);
                            int flag = data.optInt("flag");
                            int vip = data.optInt("vip");
                            String email = data.optString("email");
                            // The email is stored on the host whatever the flag, for later use by
                            // the phone binding screen.
                            host.setAccount(email);
                            Log.d("LoginFragment", "flag: " + flag + "  vip:" + vip);
                            // With sync set, a flag of 1 leaves the dialog up because the login
                            // request follows; every other case dismisses it now.
                            if (sync) {
                                if (flag != 1) {
                                    loadingHelper.dismiss();
                                }
                            } else {
                                loadingHelper.dismiss();
                            }
                            switch (flag) {
                                // Flag 0 means required parameters were missing; it takes the
                                // common server-error path.
                                case 0: {
                                    Log.d("LoginFragment", "缺少必要的参数没有上传");
                                    handler.removeMessages(10);
                                    handler.sendEmptyMessage(10);
                                    break;
                                }
                                case 1:
                                    // Flag 1 continues normally and turns off auto login on the
                                    // host.
                                    host.setAutoLogin(false);
                                    if (checkCallback != null) {
                                        checkCallback.onChecked();
                                    }
                                    break;
                                case 2:
                                    // Flag 2 continues only when already in combined mode;
                                    // otherwise it switches to combined mode and turns auto login
                                    // on, so the user must enter both password and code and submit
                                    // again.
                                    if (loginMode == 2) {
                                        if (checkCallback != null) {
                                            checkCallback.onChecked();
                                        }
                                    } else {
                                        host.setAutoLogin(true);
                                        setLoginMode(MODE_ACCOUNT_CHECK);
                                        return;
                                    }
                                    break;
                                // Flag 3 means the account is not registered; a phone number is
                                // handed to host fragment 1, other accounts only get the toast.
                                case 3: {
                                    String accountNoRegister = ResourceUtil.getString(LoginFragment.this.context, "account_no_register");
                                    ToastUtil.showToast(LoginFragment.this.context, accountNoRegister);

                                    boolean isPhoneNum = isPhoneNumber(account);
                                    if (isPhoneNum) {
                                        host.setInputText(account);
                                        host.showFragment(1);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.removeMessages(10);
                            handler.sendEmptyMessage(10);
                        }
                    }

                    @Override
                    public void onError(String info) {
                        Log.d("LoginFragment", "onFailed  info = " + info);
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                    }
                });
    }

    /**
     * The last argument tells the server the login kind: 1 password, 2 repeat after the
     * switch-device dialog, 3 SMS code.
     */
    private void sendLoginRequest(String account, String password, int flag) {
        Log.d("LoginFragment", "tosever start");
        String params = RequestParamsBuilder.getInstance().buildLoginJson(context, account, password, flag);
        // An empty parameter set counts as a server error, so the dialog is dismissed and the
        // profile is blanked.
        if (TextUtils.isEmpty(params)) {
            Log.d("LoginFragment", "requestParams is empty");
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
            return;
        }

        postLoginRequest(params, account, password);
    }

    private void postLoginRequest(String params, final String account, final String password) {
        // The request is encrypted with the default key, while the reply below is decrypted with
        // UserPrefKeys.SECRET_KEY.
        String content = AesCrypto.encryptWithDefaultKey(params);
        Log.d("LoginFragment", "content : " + content);
        HttpRequester.getInstance().post("http://api.example/login.php", content, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Re-created if missing so the dialog can still be dismissed.
                if (loadingHelper == null) {
                    loadingHelper = LoadingDialog.getInstance();
                    loadingHelper.setContext(context);
                }
                loadingHelper.dismiss();
                Log.d("LoginFragment", "response = " + response);
                String responseText = response;
                String content;
                try {
                    // An empty or failed decryption takes the server-error path and ends the
                    // callback.
                    content = AesCrypto.decrypt(responseText, UserPrefKeys.SECRET_KEY);
                    if (TextUtils.isEmpty(content)) {
                        Log.d("LoginFragment", "content is empty");
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "AES exception = " + e.getMessage().toString());
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                    return;
                }
                //返回的是json格式
                try {
                    JSONObject object = new JSONObject(content);
                    // An "od" value of 1 asks for confirmation before login on this device; any
                    // other value, including a missing one, goes to result handling.
                    final int od = object.optInt("od");
                    if (od == 1) {
                        showSwitchDeviceDialog();
                    } else {
                        handleLoginResult(object, account, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "json exception");
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onError(String info) {
                Log.d("LoginFragment", "onFailed info = " + info);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * Reply flag 1 is success, 2 account not registered, 3 wrong account or password; anything
     * else is a server error.
     */
    private void handleLoginResult(JSONObject data, String account, String password) {
        int flag = data.optInt("flag");
        Log.d("LoginFragment", "flag = " + flag);
        // True means the exit waits for handler message 1 after the version check; false means
        // finishLogin runs at once.
        boolean forbiddenJump = true;
        if (flag == 1) {// 登录成功

            UserInfoPrefs uip = UserInfoPrefs.getInstance();
            userPrefs = context.getSharedPreferences(

                    "USERINFO",

                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

            // If the encrypted login state cannot be written, login is treated as failed and the
            // profile is blanked.
            boolean ret = uip.saveEncryptedBoolean(userPrefs, UserPrefKeys.LOGIN_STATE, true);
            if (!ret) {
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
                return;
            }

            // Sets the code time for this account to 1 ms past the epoch: the time is then nonzero
            // and about millions of minutes old, so checkIdentifyCodeInput rejects any stored code
            // as expired.
            msgPrefs.edit().putLong("MSG_TIME_" + account, 1).commit();

            PayUtil.clearPayRecords(context);

            String loginSuccess = ResourceUtil.getString(context, "login_success");
            ToastUtil.showToast(context, loginSuccess);
            uip.putEncryptedBoolean(userPrefs,
                    "SWITCH_ACCOUNT", true);

            // The lock-screen password is stored per user name; these steps copy it to the new
            // user's key if that key is empty.
            SharedPreferences lockPreferences = context.getSharedPreferences("lock_app", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

            // USER_NAME is read here without decryption, and a lock password is looked up only
            // when this read falls back to "no_username".
            String curUserName = userPrefs.getString("USER_NAME", "no_username");
            String curLockPassword = "";
            if ("no_username".equals(curUserName)) {
                curLockPassword = lockPreferences.getString("lockPass_" + curUserName, "");
            }

            uip.putEncryptedString(userPrefs, "USER_NAME", account);

            if (!TextUtils.isEmpty(curLockPassword)) {
                curUserName = userPrefs.getString("USER_NAME", "no_username");
                String newLockPassword = lockPreferences.getString("lockPass_" + curUserName, "");
                if (TextUtils.isEmpty(newLockPassword)) {
                    lockPreferences.edit().putString("lockPass_" + curUserName, curLockPassword).commit();
                }
            }

            // The password is kept encrypted under "USER_P002"; autoLogin reads it back.
            uip.putEncryptedString(userPrefs, "USER_P002", password);

            saveUserInfo(data);
            // Written after saveUserInfo, on the same preferences object that was just re-fetched.
            userPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
            // A detached fragment has no activity to read the "from" extra or start screens from,
            // so the method stops after saving.
            if (getActivity() == null) {
                return;
            }

            // Only display style 89 reports mission status; a reply code of 1 sends tracking event
            // 173.
            if (GlobalConfig.getDisplayStyle(context) == 89) {
                MissionApi.reportMissionStatus(context, null, null, new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("LoginFragment", "onSuccess: response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                EventTracker.getInstance().newEvent().setEventId(173).build().send(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String info) {
                        Log.d("LoginFragment", "onFailed: " + info);
                    }
                });
            }

            //登录完成的跳转
            String from = getActivity().getIntent().getStringExtra("from");

            if ("hello".equals(from)) {
                startActivity(new Intent(context, MainActivity.class));

                int animIn = context.getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
                int animOut = context.getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
                ((Activity) context).overridePendingTransition(animIn, animOut);
                //通知结束HelloActivity
                Intent intent = new Intent(context.getPackageName() + "action.finish.hello");
                context.sendBroadcast(intent);
            } else if ("mission".equals(from)) {
                Intent intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", "https://static.example/signH5");
                intent.putExtra("from", "sign");
                context.startActivity(intent);
            }

            // With no external app package stored, the version check runs on a worker thread with
            // 6000 and 6000 as arguments, then posts message 1 so finishLogin runs on the main
            // thread.
            String extAppPkg = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
            if (TextUtils.isEmpty(extAppPkg)) {//跳转的情况不检查
                final VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(context);
                new Thread() {
                    @Override
                    public void run() {
                        versionManager.checkCompatible(6000, 6000);
                        //检查完成后，执行登录成功后的跳转
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                }.start();
            } else {
                forbiddenJump = false;
            }

            // Reached with forbiddenJump false only when an external app package is stored; the
            // exit then happens without the version check.
            if (!forbiddenJump) {
                finishLogin();
            }
        } else if (flag == 2) {// 当前账号没有注册
            // Unregistered account: blank the profile and show host fragment 1.
            String accountNoRegister = ResourceUtil.getString(context, "account_no_register");
            ToastUtil.showToast(context, accountNoRegister);
            clearUserInfo();
            host.showFragment(1);
        } else if (flag == 3) {// 账号或密码输入有误
            String accountOrPwdError = ResourceUtil.getString(context, "check_account_pwd");
            ToastUtil.showToast(context, accountOrPwdError);
            clearUserInfo();
        } else {
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
        }
    }

    private void showSwitchDeviceDialog() {
        // Any dialog still open from an earlier reply is closed before a new one is made.
        if (switchDeviceDialog != null && switchDeviceDialog.isShowing()) {
            switchDeviceDialog.dismiss();
        }
        String messageFormat = ResourceUtil.getString(context, "notice_to_switch_device");
        String message = messageFormat;
        String leftButton = ResourceUtil.getString(context, "user_login");
        String rightButton = ResourceUtil.getString(context, "dialog_cancel");
        switchDeviceDialog = ConfirmDialogHelper.createNoticeDialog(context, message, false, leftButton, rightButton, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                Log.d("LoginFragment", "click left");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Retry with flag 2 reads the fields again instead of reusing the values first
                // submitted, so the typed password is sent even after a code login.
                String account = accountInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                sendLoginRequest(account, pwd, 2);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d("LoginFragment", "click right");
            }
        });

        if (switchDeviceDialog != null) {
            // Not cancelable, so only the two buttons can close it.
            switchDeviceDialog.setCancelable(false);
        }
        if (switchDeviceDialog != null && !switchDeviceDialog.isShowing()) {
            switchDeviceDialog.show();
        }
    }

    /**
     * Dismisses the loading dialog and blanks the profile fields, VIP level and user id; the
     * stored user name and password are left as they are.
     */
    private void clearUserInfo() {
        if (loadingHelper == null) {
            loadingHelper = LoadingDialog.getInstance();
            loadingHelper.setContext(context);
        }
        loadingHelper.dismiss();
        // Re-fetched so the writes go to the current "USERINFO" file.
        userPrefs = context.getSharedPreferences(

                "USERINFO",

                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        UserInfoPrefs uip = UserInfoPrefs.getInstance();

        uip.putEncryptedString(userPrefs, UserPrefKeys.NICKNAME, "");
        uip.putEncryptedInt(userPrefs, UserPrefKeys.SEX, 0);
        uip.putEncryptedString(userPrefs, UserPrefKeys.BIRTHDAY,

                "");
        uip.putEncryptedString(userPrefs, UserPrefKeys.PHONE_NUMBER,

                "");

        uip.putEncryptedInt(userPrefs, "USER_V001", 0);
        uip.putEncryptedInt(userPrefs, "USER_ID", 0);
    }

    /**
     * Needs 6 to 20 ASCII letters or digits; for example, an 11-digit phone number passes and
     * "abc" or any text with a space inside fails.
     */
    private boolean checkAccountFormat(String account) {
        if (TextUtils.isEmpty(account) || !isValidAccountPassword(account)) {
            ToastUtil.showToast(context, ResourceUtil.getString(context, "user_input_legal_account_phone_number"));
            return false;
        }
        return true;

    }

    private boolean checkPasswordInput(String password) {
        if (TextUtils.isEmpty(password)) {
            String passwordNull = ResourceUtil.getString(context, "please_enter_pwd");
            ToastUtil.showToast(context, passwordNull);
            return false;
        }
        if (!isPasswordPatternValid(password)) {
            String userPswError = ResourceUtil.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, userPswError);
            return false;
        }
        return true;
    }

    private boolean checkIdentifyCodeInput(String vCode) {
        String codeFormat;
        if (TextUtils.isEmpty(vCode)) {
            //验证码为空
            codeFormat = ResourceUtil
                    .getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, codeFormat);
            return false;
        }

        // Stored code and time are looked up under savedAccount, not the typed account.
        String oCode = msgPrefs.getString("MSG_CODE_" + savedAccount, "");
        long packagetime = msgPrefs

                .getLong("MSG_TIME_" + savedAccount, 0);

        // Whole minutes since the code arrived, using integer division: 30 min 59 s gives 30 and
        // still passes, while 31 minutes fails.
        int diffTime = (int) ((System

                .currentTimeMillis() - packagetime) / (1000 * 60));
        Log.d("LoginFragment", "diffTime = " + diffTime);
        // A time of 0 means no code was ever stored; the expiry check is skipped, but the stored
        // code is then "" and a non-empty input fails the comparison below.
        if (diffTime > 30 && packagetime != 0) {
            codeFormat = ResourceUtil.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, codeFormat);
            return false;
        }

        if (!TextUtils.equals(vCode, oCode)) {
            codeFormat = ResourceUtil.getString(context, "user_get_code_error");
            ToastUtil.showToast(context, codeFormat);
            return false;
        }
        return true;
    }

    /**
     * 是否是手机号码
     */
    public static boolean isPhoneNumber(String mobiles) {
        // Public static so other screens can use the same 11-digit check.
        return matchesPhonePattern(mobiles);
    }

    /**
     * 验证手机格式
     */
    private static boolean matchesPhonePattern(String number) {
        /* 手机号11位数字，暂采用简单判断 */
        String num = "\\d{11}$";
        // matches() must cover the whole string, so this accepts exactly 11 ASCII digits, for
        // example "12345678901", and rejects "+12345678901".
        Matcher matcher = Pattern.compile(num).matcher(number);
        return matcher.matches();
    }

    /**
     * 验证输入的账号或密码的长度为6~20个字符，不能为中文或标点符号
     */
    private boolean isValidAccountPassword(String account) {
        // Same 6 to 20 letters-or-digits rule used for accounts and passwords; the pattern is
        // compiled on every call.
        String reg = "^[0-9A-Za-z]{6,20}$";
        Matcher matcher = Pattern.compile(reg).matcher(account);
        return matcher.matches();
    }

    /**
     * 密码格式
     */
    private boolean isPasswordPatternValid(String password) {
        // Same rule as isValidAccountPassword, kept as a separate method for passwords.
        String num = "^[0-9A-Za-z]{6,20}$";
        Matcher matcher = Pattern.compile(num).matcher(password);
        return matcher.matches();
    }

    /**
     * Final step of a successful login, called from handler message 1 or directly from
     * handleLoginResult.
     */
    private void finishLogin() {
        host.hideInputKeyBoard(passwordInput);
        if (loadingHelper == null) {
            loadingHelper = LoadingDialog.getInstance();
            loadingHelper.setContext(context);
        }
        loadingHelper.dismiss();
        host.exitActivity();
    }

    /**
     * Missing fields fall back to the opt defaults: 0 for numbers and "" for strings, so absent
     * values overwrite old ones with blanks.
     */
    private void saveUserInfo(JSONObject data) {
        int vip = data.optInt("vip");
        String nickName = data.optString("nickname");
        int sex = data.optInt("sex", 0);
        String birthday = data.optString("birthday");
        String phoneNum = data.optString("phoneNum");
        Log.d("LoginFragment", "phoneNumber = " + phoneNum);
        int userId = data.optInt("rid");
        String email = data.optString("email");
        String province = data.optString("province");
        String city = data.optString("city");
        String job = data.optString("job");

        UserInfoPrefs uip = UserInfoPrefs.getInstance();

        uip.putEncryptedInt(userPrefs, "USER_V001", vip);
        uip.putEncryptedString(userPrefs, UserPrefKeys.NICKNAME, nickName);
        uip.putEncryptedInt(userPrefs, UserPrefKeys.SEX, sex);
        uip.putEncryptedString(userPrefs, UserPrefKeys.BIRTHDAY, birthday);
        uip.putEncryptedString(userPrefs, UserPrefKeys.PHONE_NUMBER, phoneNum);
        uip.putEncryptedString(userPrefs, UserPrefKeys.PROVINCE, province);
        uip.putEncryptedString(userPrefs, UserPrefKeys.CITY, city);
        uip.putEncryptedString(userPrefs, UserPrefKeys.JOB, job);
        uip.putEncryptedInt(userPrefs, "USER_ID", userId);
        uip.putEncryptedString(userPrefs, UserPrefKeys.EMAIL, email);

        // A positive VIP level other than 4 resets the pending-payment flag and removes its time.
        if (vip > 0 && vip != 4) {
            PrefsUtil.putSpBoolean(context, "pay_pre_use_file", "user_pay_success", false);
            PrefsUtil.removeSp(context, "pay_pre_use_file", "user_pay_success_time");
        }
        // Static user id string on PayUtil, visible to payment code elsewhere.
        PayUtil.rid = userId + "";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown or hidden by the host, the pause and resume hooks are called by hand so that
        // showing the fragment again can trigger auto login.
        if (isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoLogin clears the host flag first, so each time the host sets it, at most one auto
        // login runs.
        if (host.isAgreeChecked()) {
            autoLogin();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action submits, and only when the login button is enabled; returning true
        // consumes the key.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            //隐藏输入键盘
            boolean enable = loginButton.isEnabled();
            if (enable) {
                host.hideInputKeyBoard(v);
                submitLogin();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the forgot-password screen; a result of 1 turns off auto login and
        // reapplies the current mode, and setLoginMode then hides the switch text again only in
        // combined mode.
        if (requestCode == 1) {
            if (resultCode == 1) {
                host.setAutoLogin(false);
                switchModeText.setVisibility(View.VISIBLE);
                setLoginMode(loginMode);
            }
        }
    }

    private void updateLoginButtonState() {
        Log.d("LoginFragment", "checkLoginEnableState: ");
        boolean hasAccount = !TextUtils.isEmpty(accountInput.getText().toString());
        // Password mode needs account and password, code mode needs account and code, and combined
        // mode needs all three; for example, code mode with only an account filled keeps the
        // button disabled.
        boolean hasMima = (loginMode == MODE_CODE || !TextUtils.isEmpty(passwordInput.getText().toString()));
        boolean hasCode = (loginMode == MODE_PASSWORD) || !TextUtils.isEmpty(codeInput.getText().toString());

        boolean enable = hasAccount && hasMima && hasCode;
        loginButton.setEnabled(enable);
    }

    @Override
    public void onDestroy() {
        // Drops pending countdown, error and exit messages so none reach a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        if (loadingHelper != null) {
            loadingHelper.dismiss();
            // The singleton dialog keeps its context, so it is cleared here.
            loadingHelper.setContext(null);
        }
        super.onDestroy();
    }


    /**
     * 自动登入接口
     **/
    public void autoLogin() {
        // Clears the host flag so later resumes do not repeat the login.
        host.setAgreeChecked(false);
        // The account comes from the stored phone number, not the stored user name.
        String autoAccount = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.PHONE_NUMBER);
        String mima = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,

                "USER_P002");
        // Only null values stop auto login; empty strings still go through, and the request skips
        // the account check, input checks and loading dialog.
        if (autoAccount != null && mima != null) {
            accountInput.setText(autoAccount);
            passwordInput.setText(mima);
            sendLoginRequest(autoAccount, mima, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LoginFragment", "onPause()");
    }

    /**
     * Runs the follow-up action once checkAccountThenRun accepts the account.
     */
    public interface CheckCallback {
        void onChecked();
    }
}
