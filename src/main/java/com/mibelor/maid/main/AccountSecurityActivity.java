package com.mibelor.maid.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Account security page, opened from the account page once a phone is bound: shows the bound
 * number (masked) and lets the user bind another one.
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_account_security");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        ViewFinder finder = ViewFinder.getInstance(this);
        View back = finder.findView(rootView, "iv_back", 0);
        View modifyPhone = finder.findView(rootView, "rl_modify_phone", 1);
        phoneText = ViewFinder.findView("tv_phone_number", rootView);
        if (back != null) {
            back.setOnClickListener(this);
        }
        if (modifyPhone != null) {
            modifyPhone.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String phone = UserInfoPrefs.getInstance().getDecryptedString(getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS), UserPrefKeys.PHONE);
        if (phoneText != null) {
            phoneText.setText(phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        }
    }

    @Override
    public void onClick(View v) {
        if ("1".equals(v.getTag().toString())) {
            startActivity(new Intent(this, PhoneBindActivity.class));
        } else {
            finish();
        }
    }
}
