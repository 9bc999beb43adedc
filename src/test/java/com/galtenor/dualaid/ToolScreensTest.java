package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galtenor.kxqp.ui.ContainActivity;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingGroupFragment;
import com.mibelor.maid.main.InstallPluginActivity;
import com.mibelor.maid.main.PlatformGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens the home grid and the engine start: the store container and the plugin installer. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    @Test
    public void rankingContainerHostsTheStorePage() {
        // as the home grid's app-store tile starts it: by class name
        ContainActivity contain = AppRun.<ContainActivity>follow(new Intent()
                .setClassName(AppRun.app(), "com.galtenor.kxqp.ui.ContainActivity")).get();
        int container = contain.getResources().getIdentifier("mainactivity", "id", contain.getPackageName());
        assertTrue(contain.getSupportFragmentManager().findFragmentById(container) instanceof RankingGroupFragment);
    }

    @Test
    public void installPluginStopsAtTheHiddenKeyWithAnError() {
        // The intent path is XorCodec-encoded; XorCodec's key is emptied in the code, so no path decodes.
        InstallPluginActivity install = AppRun.<InstallPluginActivity>follow(new Intent(AppRun.app(), InstallPluginActivity.class)
                .setData(Uri.parse("plugin://install/MTAwMDpnYW1lLmphcg=="))).get();
        assertTrue(install.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(install).getResultCode());
        assertTrue(shadowOf(install).getResultIntent().hasExtra("exception"));
    }
}
