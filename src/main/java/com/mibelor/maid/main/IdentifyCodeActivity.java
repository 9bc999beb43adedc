package com.mibelor.maid.main;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;

import org.json.JSONObject;

/**
 * "Forgot password": the user gets an SMS code for the phone number (extra phone_number, fixed
 * when extra editable is false), enters it with a new password, and the password is reset on the
 * server (modifypwd.php). Result code 1 tells the caller the password was reset.
 */
public class IdentifyCodeActivity extends BaseActivity implements View.OnClickListener {
    static final long CODE_VALID_MS = 30 * 60 * 1000;

    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private String sentCode;
    private String sentPhone;
    private long sentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_identify_code");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        ViewFinder finder = ViewFinder.getInstance(this);
        View back = finder.findView(rootView, "iv_back", 0);
        phoneInput = ViewFinder.findView("et_phone_number", rootView);
        codeInput = ViewFinder.findView("et_identify_code", rootView);
        passwordInput = ViewFinder.findView("et_new_pwd", rootView);
        View getCode = finder.findView(rootView, "tv_get_code", 1);
        View confirm = finder.findView(rootView, "tv_confirm", 2);
        for (View v : new View[]{back, getCode, confirm}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        String phone = getIntent().getStringExtra("phone_number");
        if (phoneInput != null && phone != null) {
            phoneInput.setText(phone);
            phoneInput.setEnabled(getIntent().getBooleanExtra("editable", true));
        }
    }

    @Override
    public void onClick(View v) {
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                finish();
                break;
            case 1:
                requestCode();
                break;
            case 2:
                resetPassword();
                break;
            default:
                break;
        }
    }

    private String text(EditText input) {
        return input == null ? "" : input.getText().toString().trim();
    }

    private void requestCode() {
        final String phone = text(phoneInput);
        if (!LoginFragment.isPhoneNumber(phone)) {
            ToastUtil.showToast(this, ResourceUtil.getString(this, "user_input_legal_phone_number"));
            return;
        }
        PasswordValidator.getInstance().requestCode(phone, 3, new PasswordValidator.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                String code = decodeCode(response);
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(IdentifyCodeActivity.this,
                            ResourceUtil.getString(IdentifyCodeActivity.this, "user_get_indentify_code_failed"));
                    return;
                }
                sentCode = code;
                sentPhone = phone;
                sentTime = System.currentTimeMillis();
                ToastUtil.showToast(IdentifyCodeActivity.this,
                        ResourceUtil.getString(IdentifyCodeActivity.this, "user_get_code_has_send"));
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(IdentifyCodeActivity.this,
                        ResourceUtil.getString(IdentifyCodeActivity.this, "user_get_indentify_code_failed"));
            }
        }, this);
    }

    // the code from an SMS-code reply (XOR-Base64 JSON {status, flag, code}); null if none was sent
    static String decodeCode(String response) {
        try {
            String json = PayUtil.xorBase64Decode(response, UserPrefKeys.SECRET_KEY, "utf-8");
            JSONObject object = new JSONObject(json);
            if ("1".equals(object.optString("status")) && "0".equals(object.optString("flag", "0"))) {
                String code = object.optString("code");
                return TextUtils.isEmpty(code) ? null : code;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static boolean isCodeValid(String sentCode, long sentTime, String input) {
        return sentCode != null && sentCode.equals(input)
                && System.currentTimeMillis() - sentTime <= CODE_VALID_MS;
    }

    private void resetPassword() {
        final String phone = text(phoneInput);
        final String password = text(passwordInput);
        if (!phone.equals(sentPhone) || !isCodeValid(sentCode, sentTime, text(codeInput))) {
            ToastUtil.showToast(this, ResourceUtil.getString(this, "user_get_code_error"));
            return;
        }
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.showToast(this, ResourceUtil.getString(this, "account_password_length"));
            return;
        }
        if (!PasswordValidator.getInstance().isValid(password)) {
            ToastUtil.showToast(this, ResourceUtil.getString(this, "password_group"));
            return;
        }
        String body = "";
        try {
            JSONObject json = new JSONObject();
            json.put("phoneNum", phone);
            json.put("pwd", password);
            json.put("aid", DeviceIdUtils.getAid(this));
            json.put("imei", DeviceIdUtils.getImei(this));
            json.put("pkgName", getPackageName());
            json.put("model", DeviceIdUtils.getModel());
            body = AesCrypto.encryptWithDefaultKey(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.getInstance().post("https://api.example/modifypwd.php", body, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if ("1".equals(response.optString("status")) && "1".equals(response.optString("flag"))) {
                        SharedPreferences prefs = getSharedPreferences("USERINFO",
                                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                        UserInfoPrefs.getInstance().putEncryptedString(prefs, "USER_P002", password);
                        ToastUtil.showToast(IdentifyCodeActivity.this,
                                ResourceUtil.getString(IdentifyCodeActivity.this, "user_pwd_success_reset"));
                        setResult(1);
                        finish();
                        return;
                    }
                    if ("3".equals(response.optString("flag"))) {
                        ToastUtil.showToast(IdentifyCodeActivity.this,
                                ResourceUtil.getString(IdentifyCodeActivity.this, "user_pwd_reset_sample"));
                        return;
                    }
                    if ("2".equals(response.optString("flag"))) {
                        ToastUtil.showToast(IdentifyCodeActivity.this,
                                ResourceUtil.getString(IdentifyCodeActivity.this, "user_phone_num_un_bound"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onError(result);
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(IdentifyCodeActivity.this,
                        ResourceUtil.getString(IdentifyCodeActivity.this, "server_exception"));
            }
        });
    }
}
