package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.StyleSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The style picker as the user centre opens it (an explicit intent to StyleSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class StyleSettingScreenTest {

    @Test
    public void choosingAStyleChangesTheHomeStylePrefs() {
        StyleSettingActivity style = AppRun.<StyleSettingActivity>follow(
                new Intent(AppRun.app(), StyleSettingActivity.class)).get();
        GridView grid = Screens.view(style, "gv");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(7, GlobalConfig.getDisplayStyle2(style));
        View white = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.GONE, white.findViewById(style.getResources()
                .getIdentifier("iv_selected", "id", style.getPackageName())).getVisibility());

        white.performClick();
        assertEquals(8, GlobalConfig.getDisplayStyle2(style));
        assertTrue(style.isFinishing());
    }
}
