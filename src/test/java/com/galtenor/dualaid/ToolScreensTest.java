package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mibelor.maid.main.InstallPluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen the engine starts: the plugin installer. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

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
