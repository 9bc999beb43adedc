package com.mibelor.maid.main;

import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.airpush.NotificationHelper;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Notification-bar settings page (user centre and more settings): whether the phone lets this app
 * post its notifications (pushes, back-home and download notices); a tap on the row opens the
 * phone's notification settings of the app, where the user turns them on or off.
 */
public class NotifyManageActivity extends BaseActivity {
    private TextView state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_notify_manage");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        View back = ViewFinder.findView("iv_back", rootView);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        state = ViewFinder.findView("tv_notify_state", rootView);
        ViewFinder.findView("rl_notify_switch", rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.openSettings(NotifyManageActivity.this);
            }
        });
    }

    // read again on each return, as the user may have changed it in the phone's settings
    @Override
    protected void onResume() {
        super.onResume();
        if (state != null) {
            boolean on = Build.VERSION.SDK_INT < 24
                    || ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).areNotificationsEnabled();
            state.setText(ResourceUtil.getString(this, on ? "first_enable" : "disable"));
        }
    }
}
