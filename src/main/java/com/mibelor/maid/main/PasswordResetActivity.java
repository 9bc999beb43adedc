/*
 * Runs a two-step password change screen. First the user's current password is checked on the
 * device against a decrypted copy in the "USERINFO" shared preferences, and a match swaps the
 * first layout for the second. Next the new password and its confirmation are checked for length,
 * character rules and equality, wrapped with device and version fields into JSON, encrypted and
 * posted. The reply's status and flag pick a toast, and on success the new password is saved under
 * the same key the first step reads. Views routed to onClick are fetched with findTaggedView and
 * an index 0 to 5 that must match the switch cases.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    TextView sendButton;
    ImageView clearOldPwdIcon;
    EditText newPwdInput;
    EditText confirmPwdInput;
    TextView confirmButton;
    ImageView clearNewPwdIcon;
    ImageView clearConfirmPwdIcon;

    private View rootView;
    private TextView forgetPwdLink;
    private ImageView backButton;
    private SharedPreferences prefs;
    private EditText oldPwdInput;
    private ImageView toggleNewPwdEye;
    private RelativeLayout step1Layout, step2Layout;
    private ImageView toggleOldPwdEye;

    /**
     * Flips on each eye tap. True means the new-password field was last given
     * HideReturnsTransformationMethod, so its text shows in plain form, and the eye icon is then
     * eye_open.
     */
    private boolean newPwdHidden = false;
    /**
     * Same meaning as newPwdHidden, for the old-password field.
     */
    private boolean oldPwdHidden = false;
    /**
     * Loaded in onCreate from the encrypted prefs. It is sent as phoneNum in the reset request,
     * and when not null it is handed to IdentifyCodeActivity as a fixed, non-editable number.
     */
    private String phoneNumber;

    /**
     * 初始化视图组件
     */
    private void initViews() {
        // Needs rootView already inflated and context set, which onCreate does before calling
        // this.
        ViewFinder finder = ViewFinder.getInstance(context);

        step1Layout = (RelativeLayout) finder.findView("step1_layout", rootView);
        step2Layout = (RelativeLayout) finder.findView("step2_layout", rootView);

        backButton = (ImageView) finder.findTaggedView(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);
        int backDrawableId = ResourceUtil.getDrawableId(context, "button_back_normal_black");
        backButton.setImageResource(backDrawableId);

        TextView titleText = (TextView) findViewById(ResourceUtil.getId(context, "title"));
        titleText.setTextColor(ResourceUtil.getColor(context, "color_333333"));

        oldPwdInput = (EditText) finder.findView("edit_old_pwd", rootView);
        // This listener uses sendButton and clearOldPwdIcon, which are assigned further down. That
        // works because it fires only on later edits, but it would fail if text were set on
        // oldPwdInput before those assignments.
        oldPwdInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
                // The colour follows the enabled state just set: white text for an enabled button,
                // grey item text otherwise.
                sendButton.setTextColor(ResourceUtil.getColor(context, sendButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
                clearOldPwdIcon.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });

        sendButton = (TextView) finder.findTaggedView(rootView, "send", 1);
        Drawable sendBg = DefaultComponent.getDrawable(context, "user_button_bg_selector");
        ButtonStyler.applyBackground(sendButton, sendBg, "send");
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);

        sendButton.setTextColor(ResourceUtil.getColor(context, sendButton.isEnabled() ? "app_title_white" : "image_item_text_color"));

        forgetPwdLink = (TextView) finder.findTaggedView(rootView, "forget_pwd", 2);
        forgetPwdLink.setOnClickListener(this);

        newPwdInput = (EditText) finder.findView("new_pwd_input", rootView);
        newPwdInput.addTextChangedListener(new NewPwdWatcher(this));

        confirmPwdInput = (EditText) finder.findView("new_pwd_confirm", rootView);
        confirmPwdInput.addTextChangedListener(new ConfirmPwdWatcher(this));

        toggleNewPwdEye = (ImageView) finder.findTaggedView(rootView, "iv_switch", 3);
        toggleNewPwdEye.setOnClickListener(this);

        confirmButton = (TextView) finder.findTaggedView(rootView, "btn_confirm_new_pwd", 4);

        Drawable confirmBg = DefaultComponent.getDrawable(context, "user_button_bg_selector");
        ButtonStyler.applyBackground(confirmButton, confirmBg, "btn_confirm_new_pwd");

        // Starts disabled, with the colour set from that state on the next line.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(ResourceUtil.getColor(context, confirmButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
        confirmButton.setOnClickListener(this);

        toggleOldPwdEye = (ImageView) finder.findTaggedView(rootView, "iv_switch_old_pwd", 5);
        toggleOldPwdEye.setOnClickListener(this);

        clearOldPwdIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_clear_old_pwd"));
        clearOldPwdIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PasswordResetActivity.this.oldPwdInput.setText("");
            }
        });
        // The watchers only react to changes, so each clear icon's starting visibility is set here
        // from the field's current text. An empty field hides the icon with GONE.
        clearOldPwdIcon.setVisibility(oldPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        clearNewPwdIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_clear_new_pwd"));
        clearNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PasswordResetActivity.this.newPwdInput.setText("");
            }
        });
        clearNewPwdIcon.setVisibility(newPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        clearConfirmPwdIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_clear_new_pwd_confirm"));
        clearConfirmPwdIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PasswordResetActivity.this.confirmPwdInput.setText("");
            }
        });
        clearConfirmPwdIcon.setVisibility(confirmPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理服务器响应并更新相关组件状态
     */
    private void handleServerResponse(String result, String newPwd) {
        String msg;
        Context ct;

        try {
            // A result that is not valid JSON throws, and the catch below shows server_exception.
            // optString yields "" for a missing key, so a reply without status also lands in the
            // server_exception branch.
            JSONObject response = new JSONObject(result);
            String status = response.optString("status");
            String flag = response.optString("flag");

            Log.d("PassWordReset", "status = " + status + ", flag = " + flag);

            // Only status "1" with flag "1" counts as success. With status "1", flag "2" or "3"
            // picks its own message, for example {"status":"1","flag":"3"} shows
            // user_pwd_reset_sample, and any other flag shows server_exception.
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    msg = ResourceUtil.getString(context, "user_pwd_success_reset");
                    ToastUtil.showToast(context, msg);

                    UserInfoPrefs repo = UserInfoPrefs.getInstance();

                    // Stores the new password, encrypted, under USER_P002, the key
                    // checkOldPassword compares against. A later change on this device must then
                    // start from the new value.
                    repo.putEncryptedString(prefs, "USER_P002", newPwd);
                    closeAndReturn();

                    // Returns early so the shared toast below does not run after the success toast
                    // and finish.
                    return;
                } else if (TextUtils.equals(flag, "2")) {
                    msg = ResourceUtil.getString(context, "user_phone_num_un_bound");
                    ct = context;
                } else if (TextUtils.equals(flag, "3")) {
                    msg = ResourceUtil.getString(context, "user_pwd_reset_sample");
                    ct = context;
                } else {
                    msg = ResourceUtil.getString(context, "server_exception");
                    ct = context;
                }
            } else {
                msg = ResourceUtil.getString(context, "server_exception");
                ct = context;
            }

            ToastUtil.showToast(ct, msg);

        } catch (Exception e) {
            e.printStackTrace();

            Log.d("PassWordReset", "exception = " + e.getMessage());

            msg = ResourceUtil.getString(context, "server_exception");
            ToastUtil.showToast(context, msg);
        }
    }

    /**
     * 检查密码格式
     */
    private boolean isStrongPassword(String pwd) {
        // Accepts 6 to 20 ASCII letters or digits only. For example "abc123" matches, while
        // "abc12" (too short) and "abc_123" (underscore) fail. The pattern is compiled again on
        // every call.
        String pattern = "^[0-9A-Za-z]{6,20}$";
        Pattern p = Pattern.compile(pattern);
        return p.matcher(pwd).matches();
    }

    /**
     * 构建重置密码接口请求参数
     */
    private String buildRequestBody(String phoneNumber, String newPwd) {
        String requestBody;

        try {
            JSONObject body = new JSONObject();

            // Any put failure, including one in the device lookups, sends control to the catch,
            // which returns null instead of a partial body.
            body.put("phoneNum", phoneNumber);
            body.put("pwd", newPwd);

            ApkInfoHelper util = ApkInfoHelper.getInstance();

            String aid = DeviceIdUtils.getAid(context);
            String imei = DeviceIdUtils.getImei(context);
            String imsi = DeviceIdUtils.getImsi(context);
            String packageName = context.getPackageName();
            String model = DeviceIdUtils.getModel();
            String screenDisplay = DeviceIdUtils.getScreen(context);

            int compVer = VersionUtil.getCompVersion(context);
            int mVer = VersionUtil.getMainVersion(context);
            int otaVer = util.getOtaVersion();
            int ch = util.getChannelId();
            int subch = util.getSubChannelId();

            // Device identifiers and app version and channel numbers travel in the same JSON
            // object as the phone number and new password.
            body.put("aid", aid);
            body.put("imei", imei);
            body.put("imsi", imsi);
            body.put("pkgName", packageName);
            body.put("model", model);
            body.put("screen", screenDisplay);
            body.put("compVer", compVer);
            body.put("mainVer", mVer);
            body.put("otaVer", otaVer);
            body.put("chid", ch);
            body.put("subchid", subch);

            requestBody = body.toString();

        } catch (Exception e) {
            e.printStackTrace();

            Log.d("PassWordReset", "excepiton = " + e.getMessage());
            return null;
        }

        return requestBody;
    }

    /**
     * 验证旧密码
     */
    private void checkOldPassword() {
        ApkInfoHelper util = ApkInfoHelper.getInstance();
        // Needs a working network before going on, even though the comparison below happens on the
        // device.
        if (!DeviceIdUtils.isNetworkAvailable(context)) {
            String msg = ResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, msg);
            return;
        }

        UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance();
        String oldPwdStored = userInfoPrefs.getDecryptedString(prefs, "USER_P002");
        String oldPwdInput = this.oldPwdInput.getText().toString().trim();

        // Checks run in a fixed order: empty input, then format, then comparison with the stored
        // value. The first failure shows its toast and stops.
        if (TextUtils.isEmpty(oldPwdInput)) {
            String msg = ResourceUtil.getString(context, "please_enter_pwd");
            ToastUtil.showToast(context, msg);
            return;
        }

        // Both the explicit 6 to 20 bounds and the letters-and-digits pattern must pass. A
        // malformed entry gets the same user_pwd_be_error message as a wrong one.
        if ((oldPwdInput.length() < 6 || oldPwdInput.length() > 20) || !isStrongPassword(oldPwdInput)) {
            String msg = ResourceUtil.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, msg);
            return;
        }

        if (!oldPwdStored.equals(oldPwdInput)) {
            String msg = ResourceUtil.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, msg);
        } else {
            String msg = ResourceUtil.getString(context, "pwd_reset_confirm_success");
            ToastUtil.showToast(context, msg);

            // Passing the check is the only way the code here moves from step one to step two.
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View edit) {
        // A null view is ignored. Otherwise the keyboard tied to that view's window is dismissed
        // when the input service is available.
        if (edit == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * 退出界面
     */
    private void closeAndReturn() {
        hideKeyboard(oldPwdInput);
        finish();
    }

    /**
     * 提交新密码至服务器
     */
    private void submitNewPassword() {
        // Both inputs are trimmed, so leading or trailing spaces are neither counted nor sent.
        String newPwd = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            String msg = ResourceUtil.getString(context, "please_set_password");
            ToastUtil.showToast(context, msg);
            return;
        }

        String confirmPwd = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            String msg = ResourceUtil.getString(context, "please_repeat_password");
            ToastUtil.showToast(context, msg);
            return;
        }

        // Repeats the empty checks above and adds the 6 to 20 length bound for both fields. For
        // example "abc12" shows account_password_length before any character rule is applied.
        if (TextUtils.isEmpty(newPwd) || (newPwd.length() < 6 || newPwd.length() > 20) || TextUtils.isEmpty(confirmPwd) || (confirmPwd.length() < 6 || confirmPwd.length() > 20)) {
            String msg = ResourceUtil.getString(context, "account_password_length");
            ToastUtil.showToast(context, msg);
            return;
        }

        // Character rules are checked only after length, and equality only after both fields pass
        // those rules. So a pair that differs and is malformed gets the format message, not
        // two_unlike.
        PasswordValidator validator = PasswordValidator.getInstance();
        if (!validator.isValid(newPwd) || !validator.isValid(confirmPwd)) {
            String msg = ResourceUtil.getString(context, "password_group");
            ToastUtil.showToast(context, msg);
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            String msg = ResourceUtil.getString(context, "two_unlike");
            ToastUtil.showToast(context, msg);
            return;
        }

        ApkInfoHelper util = ApkInfoHelper.getInstance();
        if (!DeviceIdUtils.isNetworkAvailable(context)) {
            String msg = ResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, msg);
            return;
        }

        // The dialog is shown before the request is built, and both callbacks below dismiss it, so
        // every finished request closes it.
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        loadingDialog.show("user_pwd_resetting");

        // The plain JSON is encrypted before sending. The server reply is parsed as plain JSON in
        // handleServerResponse.
        String requestBody = buildRequestBody(phoneNumber, newPwd);
        String encryptedBody = AesCrypto.encryptWithDefaultKey(requestBody);

        HttpRequester.getInstance().post("https://api.example/modifypwd.php", encryptedBody, new HttpRequester.ResultCallback() {

            @Override
            public void onSuccess(String result) {
                Log.d("PassWordReset", "response = " + result);

                loadingDialog.dismiss();

                if (!TextUtils.isEmpty(result)) {
                    // newPwd is captured by the callback, so the value saved on success is the one
                    // that was sent, even if the field has changed since.
                    handleServerResponse(result, newPwd);
                } else {
                    Log.d("PassWordReset", "response is empty");

                    String msg = ResourceUtil.getString(context, "server_exception");
                    ToastUtil.showToast(context, msg);
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();

                Log.d("PassWordReset", "onFailed = " + error);

                String msg = ResourceUtil.getString(context, "server_exception");
                ToastUtil.showToast(context, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the keyboard is hidden and finish is called.
        super.onBackPressed();

        closeAndReturn();
    }

    public void onClick(View v) {
        int id;
        // The tag is parsed as an integer, so any view using this listener must carry a numeric
        // tag. A missing or non-numeric tag throws here.
        switch (Integer.valueOf(v.getTag().toString()).intValue()) {
            // 返回
            case 0:
                closeAndReturn();
                break;

            // 确定用户的身份
            case 1:
                checkOldPassword();
                // Hides the keyboard whether the check passed or failed.
                hideKeyboard(oldPwdInput);

                break;

            // 忘记密码
            case 2:
                // Animation ids are resolved by name in the app's own package, so the anim
                // resources must keep these names.
                id = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
                int exitId = getResources().getIdentifier("slide_left_out", "anim", getPackageName());

                Intent intent = new Intent(context, IdentifyCodeActivity.class);
                // Without a stored phone number, IdentifyCodeActivity opens with no extras.
                if (phoneNumber != null) {
                    intent.putExtra("phone_number", phoneNumber);
                    intent.putExtra("editable", false);
                }

                startActivity(intent);
                finish();

                // Called right after startActivity and finish, so the slide animations replace the
                // default transition.
                overridePendingTransition(id, exitId);

                break;

            // 切换明文、密文显示 - 新密码框
            case 3:
                if (newPwdInput != null) {
                    // Example: on the first tap the flag is false, so the field is given
                    // HideReturnsTransformationMethod (plain text), the flag becomes true, and
                    // eye_open is shown. The second tap masks it again and shows eye_close.
                    if (!newPwdHidden) {
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    newPwdHidden = !newPwdHidden;

                    newPwdInput.postInvalidate();

                    // 切换后将EditText光标置于末尾
                    CharSequence charSequence = newPwdInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }

                int openId = ResourceUtil.getDrawableId(context, "eye_open");
                int closeyId = ResourceUtil.getDrawableId(context, "eye_close");
                // The icon follows the flag after toggling: false shows eye_close, true shows
                // eye_open.
                if (!newPwdHidden) {
                    toggleNewPwdEye.setImageDrawable(context.getResources().getDrawable(closeyId));
                } else {
                    toggleNewPwdEye.setImageDrawable(context.getResources().getDrawable(openId));
                }
                break;

            // 提交新密码至服务器
            case 4:
                submitNewPassword();
                break;

            // 切换明文、密文显示 - 原密码
            case 5:
                // Same toggle as case 3 for the old password. This uses its own flag, so the two
                // fields switch independently.
                if (oldPwdInput != null) {
                    if (!oldPwdHidden) {
                        oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    oldPwdHidden = !oldPwdHidden;
                    oldPwdInput.postInvalidate();

                    CharSequence charSequence = oldPwdInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }

                // The drawable name is picked from the flag after toggling, matching the rule in
                // case 3.
                id = ResourceUtil.getDrawableId(context, oldPwdHidden ? "eye_open" : "eye_close");
                toggleOldPwdEye.setImageDrawable(context.getResources().getDrawable(id));

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        context = this;
        rootView = ResourceUtil.inflateLayout(context, "activity_reset_pwd");

        // If inflation fails, initViews is skipped and the view fields stay null. prefs and
        // phoneNumber are still loaded below.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }

        // On API 11 and later, MODE_MULTI_PROCESS is added, so the file is reloaded when other
        // processes change it.
        prefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : (MODE_PRIVATE | MODE_MULTI_PROCESS));

        UserInfoPrefs repo = UserInfoPrefs.getInstance();
        phoneNumber = repo.getDecryptedString(prefs, UserPrefKeys.PHONE_NUMBER_KEY);
    }

    /**
     * An empty adapter for TextWatcher, so listeners such as the old-password one override only
     * afterTextChanged.
     */
    class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
