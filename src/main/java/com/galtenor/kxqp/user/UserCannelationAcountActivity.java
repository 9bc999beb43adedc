package com.galtenor.kxqp.user;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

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
 * Permanent account cancellation: after the user confirms, the server cancels the account
 * (cancelaccount.php) and the screen returns RESULT_OK; the caller then logs out.
 */
public class UserCannelationAcountActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_cancellation_account");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        ViewFinder finder = ViewFinder.getInstance(this);
        View back = finder.findView(rootView, "iv_back", 0);
        View confirm = finder.findView(rootView, "tv_confirm_cancellation", 1);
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
            cancelAccount();
        } else {
            finish();
        }
    }

    private void cancelAccount() {
        SharedPreferences prefs = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        String body = "";
        try {
            JSONObject json = new JSONObject();
            json.put("rid", UserInfoPrefs.getInstance().getUserId(this));
            json.put("userName", UserInfoPrefs.getInstance().getDecryptedString(prefs, UserPrefKeys.USER_NAME));
            json.put("pwd", UserInfoPrefs.getInstance().getDecryptedString(prefs, "USER_P002"));
            body = AesCrypto.encryptWithDefaultKey(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.getInstance().post("http://api.example/cancelaccount.php", body, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).optInt("flag") == 1) {
                        setResult(RESULT_OK);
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
                ToastUtil.showToast(UserCannelationAcountActivity.this,
                        ResourceUtil.getString(UserCannelationAcountActivity.this, "server_exception"));
            }
        });
    }
}
