package com.mibelor.maid.main;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mibelor.maid.main.model.ResourceUtil;

import org.json.JSONObject;

/**
 * Binds a phone number to the account: SMS code, then bindphone.php; on success the number is
 * stored under UserPrefKeys.PHONE, which the account page shows. Extra phone pre-fills the number.
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText codeInput;
    private String sentCode;
    private String sentPhone;
    private long sentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_phone_bind");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        ViewFinder finder = ViewFinder.getInstance(this);
        View back = finder.findView(rootView, "iv_back", 0);
        phoneInput = ViewFinder.findView("et_phone_number", rootView);
        codeInput = ViewFinder.findView("et_identify_code", rootView);
        View getCode = finder.findView(rootView, "tv_get_code", 1);
        View confirm = finder.findView(rootView, "tv_confirm", 2);
        for (View v : new View[]{back, getCode, confirm}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        String phone = getIntent().getStringExtra("phone");
        if (phoneInput != null && LoginFragment.isPhoneNumber(phone == null ? "" : phone)) {
            phoneInput.setText(phone);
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
                bindPhone();
                break;
            default:
                break;
        }
    }

    private String phone() {
        return phoneInput == null ? "" : phoneInput.getText().toString().trim();
    }

    private void requestCode() {
        if (!LoginFragment.isPhoneNumber(phone())) {
            ToastUtil.showToast(this, ResourceUtil.getString(this, "user_input_legal_phone_number"));
            return;
        }
        final String phone = phone();
        PasswordValidator.getInstance().requestCode(phone, 4, new PasswordValidator.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                sentCode = IdentifyCodeActivity.decodeCode(response);
                sentPhone = phone;
                sentTime = System.currentTimeMillis();
                ToastUtil.showToast(PhoneBindActivity.this, ResourceUtil.getString(PhoneBindActivity.this,
                        sentCode != null ? "user_get_code_has_send" : "user_get_indentify_code_failed"));
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(PhoneBindActivity.this,
                        ResourceUtil.getString(PhoneBindActivity.this, "user_get_indentify_code_failed"));
            }
        }, this);
    }

    private void bindPhone() {
        final String phone = phone();
        String code = codeInput == null ? "" : codeInput.getText().toString().trim();
        if (!phone.equals(sentPhone) || !IdentifyCodeActivity.isCodeValid(sentCode, sentTime, code)) {
            ToastUtil.showToast(this, ResourceUtil.getString(this, "user_get_code_error"));
            return;
        }
        final SharedPreferences prefs = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        String body = "";
        try {
            JSONObject json = new JSONObject();
            json.put("rid", UserInfoPrefs.getInstance().getUserId(this));
            json.put("userName", UserInfoPrefs.getInstance().getDecryptedString(prefs, UserPrefKeys.USER_NAME));
            json.put("phoneNum", phone);
            body = AesCrypto.encryptWithDefaultKey(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.getInstance().post("http://api.example/bindphone.php", body, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).optInt("flag") == 1) {
                        UserInfoPrefs.getInstance().putEncryptedString(prefs, UserPrefKeys.PHONE, phone);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onError(result);
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(PhoneBindActivity.this,
                        ResourceUtil.getString(PhoneBindActivity.this, "server_exception"));
            }
        });
    }
}
