package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.ui.MainActivity;

import com.mibelor.maid.main.MoreSettingActivity;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.VipPayActivity;
import com.mibelor.maid.main.model.DeviceAdminHelper;
import com.mibelor.maid.main.model.SpToggle;
import com.mibelor.maid.main.model.UninstallProtectionReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** More settings as the user centre in the home's drawer opens it (an explicit intent to MoreSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingScreenTest {

    @Before
    @After
    public void forgetCachedState() throws Exception {
        Screens.forgetCachedState();
    }

    private static <T extends Activity> ActivityController<T> open() {
        Intent intent = Home.drawerRow("rl_more_settings");
        assertEquals(MoreSettingActivity.class.getName(), intent.getComponent().getClassName());
        return AppRun.follow(intent);
    }

    private void tap(Activity activity, String name) {
        AppRun.idle(400); // the screen drops a second tap within 300 ms
        Screens.view(activity, name).performClick();
    }

    @Test
    public void eachSwitchStoresWhatItsReaderSees() {
        ActivityController<MoreSettingActivity> controller = open();
        MoreSettingActivity settings = controller.get();

        tap(settings, "private_toggle");
        assertEquals(1, UserInfoPrefs.getInstance().getPrivateToggle(settings));
        tap(settings, "assistive_touch");
        assertFalse(PrefsUtil.getSpBoolean(settings, "launch_float_window", "launch_float_window_switch_boolean", true));
        tap(settings, "news_toggle"); // news can be switched off by paying users only
        assertEquals(VipPayActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
        assertEquals(1, settings.getSharedPreferences("private_toggle", 0).getInt("news", -1));

        controller.pause().stop();
        boolean told = false;
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            told |= sent.getAction().equals(settings.getPackageName() + ".action.switch.button")
                    && sent.getIntExtra("behavior", 0) == 3;
        }
        assertTrue("the home screen is told private mode changed", told);
    }

    @Test
    public void speedModeSwitchIsWhatMoreSettingsShowsAndTheLaunchReads() {
        ActivityController<MoreSettingActivity> controller = open();
        MoreSettingActivity settings = controller.get();
        TextView shown = Screens.view(settings, "speed_mode_show");
        assertEquals("Off", shown.getText().toString());
        tap(settings, "rl_speed_mode");
        controller.pause();
        Activity speed = Screens.open(AppRun.nextActivity());
        Screens.view(speed, "speed_mode_switch").performClick();
        assertTrue(settings.getSharedPreferences("settings", 0).getBoolean("speed_mode_on", false));
        speed.finish();
        controller.resume();
        assertEquals("On", shown.getText().toString());
    }

    @Test
    public void uninstallProtectionAsksForDeviceAdminAndCanBeTurnedOff() {
        MoreSettingActivity settings = MoreSettingScreenTest.<MoreSettingActivity>open().get();
        SpToggle toggle = Screens.view(settings, "uninstall_protection_toggle");
        tap(settings, "uninstall_protection");
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(UninstallProtectionReceiver.class.getName(), admin.getClassName());

        DevicePolicyManager dpm = (DevicePolicyManager) settings.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin); // the user accepted in the system screen
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(toggle.isOn());
        assertTrue(DeviceAdminHelper.isAdminActive(settings));

        tap(settings, "uninstall_protection");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(settings.getResources().getIdentifier("tv_left", "id", settings.getPackageName())).performClick();
        assertFalse(DeviceAdminHelper.isAdminActive(settings));
        assertFalse(toggle.isOn());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's height leaves the home's grid room beside the news
    public void privateModeAddsTheSecretTileToTheHome() {
        MainActivity home = Home.start();
        ActivityController<MoreSettingActivity> controller = AppRun.follow(Home.drawerRow(home, "rl_more_settings"));
        tap(controller.get(), "private_toggle");
        controller.pause().stop().destroy(); // back to the home
        GridView grid = Screens.view(home, "gv_useapp");
        assertTrue(AppRun.idleUntil(3000, () -> grid.getChildCount() > 0));
        View secret = grid.getChildAt(0); // the private space leads the grid
        assertEquals(home.getString(home.getResources().getIdentifier("priv_sz", "string", home.getPackageName())),
                ((TextView) secret.findViewById(R.id.item_app_name)).getText().toString());
        AppRun.idle(400);
        secret.performClick(); // an unpaid user is offered VIP
        assertEquals(VipPayActivity.class.getName(),
                AppRun.app().getPackageManager().resolveActivity(AppRun.nextActivity(), 0).activityInfo.targetActivity);
    }
}
