/*
 * Runs a screen with login and register tabs that swap two fragments inside one container.
 * onCreate inflates the layout by name, wires the back and tab views, shows the login tab, and
 * registers a receiver so a broadcast carrying an int "type" extra can switch tabs. showFragment
 * keeps tabIndex, tab styling and tab enabled state in step with whichever fragment is visible.
 * Public getters and setters hold the input text, account, agreement flag and auto-login flag for
 * other code to share.
 */
package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.mibelor.maid.main.model.ResourceUtil;

public class LoginActivity2 extends BaseActivity {

    /**
     * Starts as an empty string rather than null, so getInputText returns "" until set; switching
     * to the register tab, by click or by broadcast, resets it to "".
     */
    private String inputText = "";
    private boolean agreeChecked;
    private String account;
    private boolean autoLogin;
    /**
     * These four cached resource values are filled in initViews and stay 0 until it runs.
     */
    private int loginSwitchNormal;
    private int loginSwitchDisabled;
    private int buttonBgDisabled;
    private int buttonBgNormal;

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity so the slide-out animation is used instead of a plain
        // finish.
        exitActivity();
    }

    private View rootView;
    private Context context;
    private FrameLayout contentLayout;
    private TextView loginTab;
    private TextView registerTab;

    /**
     * Needs rootView to be inflated; every view is looked up by its resource name through
     * ViewFinder rather than by generated id.
     */
    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);

        final ImageView backButton = (ImageView) viewFinder.findView("iv_back", rootView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputKeyBoard(backButton);
                exitActivity();
            }
        });

        loginTab = (TextView) viewFinder.findView("tv_sign_text_login", rootView);
        loginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab already showing does nothing, so the fragment is not
                // re-shown.
                if (tabIndex != 0) {
                    showFragment(0);
                }
            }
        });
        registerTab = (TextView) viewFinder.findView("tv_sign_text_register", rootView);
        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != 1) {
                    // Clears the shared input text before the register form appears.
                    setInputText("");
                    showFragment(1);
                }
            }
        });
        contentLayout = (FrameLayout) viewFinder.findView("fl_content", rootView);

        //图片资源缓存
        loginSwitchNormal = ResourceUtil.getDrawableId(context, "login_switch_normal");
        loginSwitchDisabled = ResourceUtil.getDrawableId(context, "login_switch_disabled");
        //颜色资源缓存
        buttonBgDisabled = ResourceUtil.getColor(context, "button_bg_disable");
        buttonBgNormal = ResourceUtil.getColor(context, "button_bg_nomal");
    }

    private LoginFragment loginFragment;
    /**
     * Lazily resolves the fragment: it first reuses one the fragment manager already holds under
     * the class-name tag, for example one restored after recreation, and only otherwise creates a
     * new instance.
     */
    private LoginFragment getLoginFragment(){
        if(loginFragment == null){
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            if(loginFragment == null){
                loginFragment = new LoginFragment();
            }
        }
        return loginFragment;
    }
    private RegisterFragment registerFragment;

    private RegisterFragment getRegisterFragment(){
        if(registerFragment == null){
            registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getName());
            if(registerFragment == null){
                registerFragment = new RegisterFragment();
            }
        }
        return registerFragment;
    }

    private int tabIndex = 0;
    /**
     * Any index other than 1 selects login, so a broadcast type of 0 or 2 both show login;
     * tabIndex keeps the raw index passed in.
     */
    public void showFragment(int index) {
        Log.d("LoginActivity", "showFragment:" + index);
        tabIndex = index;
        Fragment fragment;
        if (index != 1) {//登录界面
            // The selected tab gets the disabled drawable, the normal colour and is disabled so it
            // cannot be clicked again; the other tab gets the reverse.
            loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchDisabled);
            registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchNormal);
            loginTab.setTextColor(buttonBgNormal);
            registerTab.setTextColor(buttonBgDisabled);
            loginTab.setEnabled(false);
            registerTab.setEnabled(true);
            fragment = getLoginFragment();
        } else {//注册界面
            loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchNormal);
            registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchDisabled);
            loginTab.setTextColor(buttonBgDisabled);
            registerTab.setTextColor(buttonBgNormal);
            loginTab.setEnabled(true);
            registerTab.setEnabled(false);
            fragment = getRegisterFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each fragment is added only once, tagged with its class name, which is the tag the
        // getters search for; later switches only hide and show.
        if(!fragment.isAdded()){
            transaction.add(contentLayout.getId(), fragment, fragment.getClass().getName());
        }
        // Hiding both fragments and then showing the chosen one leaves exactly one visible;
        // commitAllowingStateLoss lets the switch commit even after state is saved, such as a
        // broadcast arriving in the background.
        transaction.hide(getLoginFragment())
                .hide(getRegisterFragment())
                .show(fragment)
                .commitAllowingStateLoss();
    }




    public void setInputText(String text) {
        inputText = text;
    }

    public void setAgreeChecked(boolean check) {
        agreeChecked = check;
    }

    public String getInputText() {
        return inputText;
    }


    public void setAccount(String account) {
        this.account = account;
    }


    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isAgreeChecked() {
        return agreeChecked;
    }

    public String getAccount() {
        return account;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootView = DefaultComponent.inflateLayout(context, "activity_login_register");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        showFragment(0);

        IntentFilter intentFilter = new IntentFilter();
        // The action is built from the package name, matching the check in onReceive.
        intentFilter.addAction(context.getPackageName() + "_action_login_switch");
        context.registerReceiver(loginSwitchReceiver, intentFilter);

    }


    private BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(context.getPackageName() + "_action_login_switch", action)) {
                // A missing "type" extra defaults to 0, which shows login.
                int type = intent.getIntExtra("type", 0);
                setInputText("");
                showFragment(type);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginSwitchReceiver != null) {
            // Unregisters on the same context used for registration in onCreate.
            context.unregisterReceiver(loginSwitchReceiver);
        }
    }


    public void hideInputKeyBoard(View view){
        // A null view is ignored, since its window token is needed.
        if(view == null){
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public void exitActivity() {
        // overridePendingTransition is called right after finish so the closing uses no enter
        // animation and slides this screen out to the right.
        int anim = ResourceUtil.getAnimId(context, "slide_right_out");
        finish();
        overridePendingTransition(0, anim);
    }
}
