package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.ui.AppAutoActiveActivity;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The auto-wake settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoWakeScreenTest {

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void autoWakeSwitchAndPeriodAreStored() {
        AppAutoActiveActivity wake = AppRun.<AppAutoActiveActivity>follow(
                new Intent(AppRun.app(), AppAutoActiveActivity.class)).get();
        SwitchButton toggle = Screens.view(wake, "acitve_toggle");
        assertTrue(toggle.isOn());
        toggle.performClick();
        assertEquals(false, PrefsUtil.getBoolean(wake, "global_config_from_server", "switch_status", true));

        Screens.view(wake, "activie_app_item").performClick();
        Dialog periods = ShadowDialog.getLatestDialog();
        ListView list = (ListView) periods.findViewById(id(wake, "list_view"));
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(2), 2, 2);
        periods.findViewById(id(wake, "tv_sure")).performClick();
        assertEquals(40, PrefsUtil.getInt(wake, "global_config_from_server", "active_app_peroid", 20));
        assertEquals("40min", Screens.<TextView>view(wake, "tv_select_peroid").getText().toString());
    }
}
