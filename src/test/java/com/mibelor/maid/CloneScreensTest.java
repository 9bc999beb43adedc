package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.dualaid.AppRun;
import com.galtenor.dualaid.Screens;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.PermissionActivity;
import com.mibelor.maid.main.AppLockActivity;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.LockScreenActivity;
import com.mibelor.maid.main.PlatformGameActivity;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens around a clone: app lock and its lock screen, launch permissions, delete with confirm, game launcher. */
@RunWith(RobolectricTestRunner.class)
public class CloneScreensTest {
    private String apk;

    @Before
    public void setUp() throws Exception {
        CloneFixture.reset();
        apk = CloneFixture.installApp();
    }

    /** What the home screen does to add the app to the main space. */
    private static void addClone() {
        VersionManager vm = VersionManager.getInstance();
        vm.init(AppRun.app());
        assertTrue(PlatformSdk.getInstance().makeAppCacheNew(AppRun.app(), vm.findAppEntry(CloneFixture.PKG, 0).apkPath, false, 0, true));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void locksACloneAndItsLaunchAsksForThePassword() {
        addClone();
        AppLockActivity lock = AppRun.<AppLockActivity>follow(new Intent(AppRun.app(), AppLockActivity.class)
                .setPackage(AppRun.app().getPackageName())).get();
        final ListView list = Screens.view(lock, "app_listview_app");
        assertTrue(AppRun.idleUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chat ", ((TextView) row.findViewById(id(lock, "tv_app_name"))).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("com.example.chat_0", lock.getSharedPreferences("lock_app", 0).getString("lock_app_package", ""));

        // what the home grid sends for a locked clone
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent("show_lock_app").setPackage(lock.getPackageName()).putExtra("path", apk)
                .putExtra("packageName", CloneFixture.PKG).putExtra("uid", 0);
        LockScreenActivity gate = Screens.open(new Intent(launch));
        type(gate, "2468"); // the first password typed is kept
        assertTrue(gate.isFinishing());
        assertTrue(AppRun.idleUntil(5000, () -> Screens.launched(CloneFixture.PKG)));

        gate = Screens.open(new Intent(launch));
        type(gate, "1111");
        assertTrue(AppRun.idleUntil(2000, () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(gate.isFinishing());
        type(gate, "2468");
        assertTrue(gate.isFinishing());
        assertTrue(AppRun.idleUntil(5000, () -> Screens.launched(CloneFixture.PKG)));
    }

    @Test
    public void theLockListComesBackWhenAnEmptySpaceGetsAClone() {
        org.robolectric.android.controller.ActivityController<AppLockActivity> controller =
                AppRun.follow(new Intent(AppRun.app(), AppLockActivity.class));
        AppLockActivity lock = controller.get();
        assertTrue(AppRun.idleUntil(5000, () -> Screens.view(lock, "add_no_app_layout").getVisibility() == View.VISIBLE));
        controller.pause();
        addClone();
        controller.resume();
        assertTrue(AppRun.idleUntil(5000, () -> Screens.view(lock, "app_listview_app").getVisibility() == View.VISIBLE));
    }

    private static void type(LockScreenActivity gate, String password) {
        LinearLayout root = (LinearLayout) ((ViewGroup) gate.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(password);
        ((Button) root.getChildAt(2)).performClick();
    }

    @Test
    public void aLaunchWithoutStorageAsksThenRequestsTheClonePermissionAndStartsIt() throws Exception {
        addClone();
        shadowOf(AppRun.app().getPackageManager()).getInternalMutablePackageInfo(CloneFixture.PKG).requestedPermissions =
                new String[] {Manifest.permission.CAMERA};
        Activity home = Robolectric.setupActivity(Activity.class);
        PrefsUtil.putBoolean(home, "permission_file", "check_once_permission_for_" + CloneFixture.PKG, true); // asked once before
        PlatformSdk.getInstance().startAppNew(home, apk, CloneFixture.PKG, 0, true);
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
        assertTrue(AppRun.idleUntil(5000, () -> Screens.launched(CloneFixture.PKG)));
    }

    @Test
    public void deleteFromTheGridMenuAsksFirstThenRemovesTheClone() {
        addClone();
        Activity home = Robolectric.setupActivity(Activity.class);
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(home);
        grid.uninstallApp(InitialData.getInstance(home).getAppsForUid(-1, 0).get(0));
        ShadowDialog.getLatestDialog().findViewById(id(home, "tv_right")).performClick(); // cancel
        assertEquals(1, InitialData.getInstance(home).getAppsForUid(-1, 0).size());

        grid.uninstallApp(InitialData.getInstance(home).getAppsForUid(-1, 0).get(0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(id(home, "tv_left")).performClick(); // delete
        assertTrue(AppRun.idleUntil(5000, () -> InitialData.getInstance(home).getAppsForUid(-1, 0).isEmpty()));
        assertNull(PluginManager.getInstance().getPackageInfo(0, CloneFixture.PKG, 0));
    }

    @Test
    public void platformGameScreenLaunchesTheGameAndCloses() {
        // as the engine starts it
        PlatformGameActivity game = AppRun.<PlatformGameActivity>follow(new Intent(AppRun.app(), PlatformGameActivity.class)
                .putExtra("extra.orig.package", CloneFixture.PKG).putExtra("extra.apk.path", apk)).get();
        boolean told = false;
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            told |= sent.getAction().equals(game.getPackageName() + ".action.appstate")
                    && sent.getIntExtra("state", 0) == 1 && sent.getIntExtra("error", -1) == 0;
        }
        assertTrue(told);
        assertTrue(AppRun.idleUntil(5000, () -> Screens.launched(CloneFixture.PKG)));
        assertTrue(AppRun.idleUntil(2000, game::isFinishing));
    }
}
