package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Speed mode switch (layout activity_speed_mode). The state is prefs settings/speed_mode_on, which
 * the launch path reads before accelerating a clone and More settings shows.
 */
public class SpeedModeActivity extends BaseActivity {

    private SharedPreferences settings() {
        return getSharedPreferences("settings", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = ResourceUtil.getLayout(this, "activity_speed_mode");
        setContentView(root);
        ViewFinder finder = ViewFinder.from(this);
        View back = finder.findView("iv_back", root);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SwitchButton speedSwitch = finder.findView("speed_mode_switch", root);
        speedSwitch.setToggleIndrect(settings().getBoolean("speed_mode_on", false));
        speedSwitch.setOnSwitchButtonClickListener(new SwitchButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(SwitchButton switchButton, boolean on) {
                settings().edit().putBoolean("speed_mode_on", on).commit();
            }
        });
    }
}
