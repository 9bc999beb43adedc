/*
 * Activity with normal (non-fullscreen) window flags that applies the window style and
 * GlobalConfig's display style before setting its layout. It then puts a new RankingGroupFragment
 * into the "mainactivity" container.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.DisplayStyleSetter;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingGroupFragment;

public class ContainActivity extends BaseActivity {
    private Context context;
    private int stateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        ResourceUtil.applyWindowStyle(getWindow());
        DisplayStyleSetter.applyDisplayStyle(GlobalConfig.getDisplayStyle2(context));
        // Stores the style code that was just applied.
        stateCode = GlobalConfig.getDisplayStyle2(context);

        setContentView(ResourceUtil.getLayoutId(context, "ly_mainactivity"));
        RankingGroupFragment rankingGroupFragment = new RankingGroupFragment();
        // replace swaps out any fragment already in that container instead of stacking a second
        // one.
        getSupportFragmentManager().beginTransaction().replace(getResources().getIdentifier
                    ("mainactivity","id",getPackageName()),rankingGroupFragment).commit();


    }


}
