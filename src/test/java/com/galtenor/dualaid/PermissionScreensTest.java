package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.ui.AppAutoActiveActivity;
import com.galtenor.kxqp.ui.PermissionActivity;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The permission prompts a clone's launch brings up, and the auto-wake settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void aCloneLaunchWithoutStorageAsksThenRequestsTheClonePermissionAndStartsIt() throws Exception {
        Screens.addClone("com.example.cam", "Cam", 0, Manifest.permission.CAMERA);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsUtil.putBoolean(home, "permission_file", "check_once_permission_for_com.example.cam", true); // asked once before
        PlatformSdk.getInstance().startAppNew(home, AppRun.app().getCacheDir() + "/com.example.cam.apk",
                "com.example.cam", 0, true);
        Dialog storage = ShadowDialog.getLatestDialog();
        assertTrue(storage.isShowing());
        storage.findViewById(id(home, "tv_left")).performClick(); // refuse: the launch goes on without it

        Intent next = AppRun.nextActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        PermissionActivity request = Screens.open(next);
        assertEquals(Manifest.permission.CAMERA, shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        request.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(request.isFinishing());
        assertTrue(AppRun.idleUntil(5000, () -> Screens.launched("com.example.cam")));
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
