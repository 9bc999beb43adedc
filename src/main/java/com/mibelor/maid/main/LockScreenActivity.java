package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * The password gate behind the implicit action "show_lock_app". The password is kept in prefs
 * "lock_app" under "lockPass_" + the stored USERINFO/USER_NAME value (as UserInfoEditActivity and
 * LoginFragment read it); with none stored, the first one typed becomes the password. Once it
 * passes: action "logout_check" returns hasChecked=true, a "targetActivity" extra opens that
 * activity, and otherwise the locked clone (path, packageName, uid, withPlugin) is launched.
 */
public class LockScreenActivity extends BaseActivity {
    private SharedPreferences lockPrefs;
    private String passKey;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        String userName = getSharedPreferences("USERINFO", mode).getString("USER_NAME", "no_username");
        lockPrefs = getSharedPreferences("lock_app", mode);
        passKey = "lockPass_" + userName;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = ResourceUtil.dpToPx(this, 24f);
        root.setPadding(padding, padding, padding, padding);
        TextView hint = new TextView(this);
        boolean hasPassword = !TextUtils.isEmpty(lockPrefs.getString(passKey, ""));
        hint.setText(ResourceUtil.getString(this, hasPassword ? "please_enter_pwd" : "please_set_password"));
        passwordEdit = new EditText(this);
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setText(ResourceUtil.getString(this, "sure"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
        root.addView(hint);
        root.addView(passwordEdit);
        root.addView(ok);
        setContentView(root);
    }

    private void checkPassword() {
        String typed = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(typed)) {
            return;
        }
        String stored = lockPrefs.getString(passKey, "");
        if (TextUtils.isEmpty(stored)) {
            lockPrefs.edit().putString(passKey, typed).commit();
        } else if (!stored.equals(typed)) {
            passwordEdit.setText("");
            ToastUtil.showToast(this, ResourceUtil.getString(this, "user_pwd_be_error"));
            return;
        }
        Intent intent = getIntent();
        String target = intent.getStringExtra("targetActivity");
        if ("logout_check".equals(intent.getStringExtra("action"))) {
            setResult(RESULT_OK, new Intent().putExtra("hasChecked", true));
        } else if (!TextUtils.isEmpty(target)) {
            startActivity(new Intent().setClassName(this, target).putExtras(intent));
        } else if (!TextUtils.isEmpty(intent.getStringExtra("packageName"))) {
            PlatformSdk.getInstance().startAppNew(this, intent.getStringExtra("path"),
                    intent.getStringExtra("packageName"), intent.getIntExtra("uid", 0),
                    intent.getBooleanExtra("withPlugin", false));
        }
        finish();
    }
}
