package com.mibelor.maid.main;

import android.os.Bundle;
import android.view.View;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Notification-bar settings page (user centre and more settings); shows its layout.
 */
public class NotifyManageActivity extends BaseActivity {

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
    }
}
