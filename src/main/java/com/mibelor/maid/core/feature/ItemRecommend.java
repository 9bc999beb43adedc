package com.mibelor.maid.core.feature;

import android.os.Bundle;
import android.view.View;

import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * The recommended-items page a web page opens (JS startAppUI(4)): layout
 * activity_item_recommend with a back button iv_back.
 */
public class ItemRecommend extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = ResourceUtil.getLayout(this, "activity_item_recommend");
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
