package com.mibelor.maid.main.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The "about this ad" page opened from the buttons of a banner ad ("ad_but", "iv_ad_alimama"):
 * the layout "activity_ad_detail" with a back button "ad_detail_back".
 */
public class AdDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_ad_detail"));
        View back = findViewById(ResourceUtil.getId(this, "ad_detail_back"));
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
