package com.galtenor.kxqp.user;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.ViewFinder;
import com.mibelor.maid.main.model.ResourceUtil;

import org.json.JSONObject;

/**
 * Binds an e-mail address to the account (bindemail.php); on success the address is stored
 * under UserPrefKeys.EMAIL, which the account page shows.
 */
public class BoundEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_bound_email");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        ViewFinder finder = ViewFinder.getInstance(this);
        View back = finder.findView(rootView, "iv_back", 0);
        View confirm = finder.findView(rootView, "tv_confirm", 1);
        emailInput = ViewFinder.findView("et_email", rootView);
        if (back != null) {
            back.setOnClickListener(this);
        }
        if (confirm != null) {
            confirm.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if ("1".equals(v.getTag().toString())) {
            bindEmail();
        } else {
            finish();
        }
    }

    private void bindEmail() {
        final String email = emailInput == null ? "" : emailInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtil.showToast(this, ResourceUtil.getString(this, "user_input_legal_email"));
            return;
        }
        final SharedPreferences prefs = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        String body = "";
        try {
            JSONObject json = new JSONObject();
            json.put("rid", UserInfoPrefs.getInstance().getUserId(this));
            json.put("userName", UserInfoPrefs.getInstance().getDecryptedString(prefs, UserPrefKeys.USER_NAME));
            json.put("email", email);
            body = AesCrypto.encryptWithDefaultKey(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.getInstance().post("http://api.example/bindemail.php", body, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).optInt("flag") == 1) {
                        UserInfoPrefs.getInstance().putEncryptedString(prefs, UserPrefKeys.EMAIL, email);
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
                ToastUtil.showToast(BoundEmailActivity.this,
                        ResourceUtil.getString(BoundEmailActivity.this, "server_exception"));
            }
        });
    }
}
