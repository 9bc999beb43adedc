package com.mibelor.maid.main;

import android.os.Bundle;
import android.view.View;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * The VIP questions-and-answers page opened from the VIP screen's "common questions" row: layout
 * activity_vip_intro with a back button iv_back.
 */
public class VipIntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = ResourceUtil.getLayout(this, "activity_vip_intro");
        if (root == null) {
            finish();
            return;
        }
        setContentView(root);
        View back = root.findViewById(ResourceUtil.getId(this, "iv_back"));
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
