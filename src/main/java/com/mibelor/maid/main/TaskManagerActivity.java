package com.mibelor.maid.main;

import android.os.Bundle;
import android.view.View;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Task manager page (user centre; implicit action show_taskmanager); shows its layout.
 */
public class TaskManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_task_manager");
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
