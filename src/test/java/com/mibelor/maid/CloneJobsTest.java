package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtenor.backend.CloneEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppUninstaller;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.main.ArmBean;
import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.Intent;

import com.mibelor.maid.main.AppShortcutGridAdapter;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloneJobsTest {

    @Before
    public void setUp() throws Exception {
        CloneFixture.reset();
        // the user agreed to the privacy policy at the app's first start
        PrefsUtil.putSpBoolean(AppRun.app(), "permission_file", "privacy_dialog_choose_agree", true);
    }

    /** What the home screen does to add an app to space uid (MainFragment.startInstall, then its message 8). */
    private static void addToSpace(int uid) {
        VersionManager vm = VersionManager.getInstance();
        vm.init(AppRun.app());
        GameInfo entry = vm.findAppEntry(CloneFixture.PKG, uid);
        assertNotNull(entry);
        assertTrue(PlatformSdk.getInstance().makeAppCacheNew(AppRun.app(), entry.apkPath, false, uid, true));
    }

    private static AppInfo findClone(int uid) {
        for (AppInfo app : InitialData.getInstance(AppRun.app()).getAppsForUid(-1, uid)) {
            if (CloneFixture.PKG.equals(app.getAppPackageName())) {
                return app;
            }
        }
        return null;
    }

    @Test
    public void addAnInstalledAppToSpaceTwoAndRemoveIt() throws Exception {
        CloneFixture.installApp();
        addToSpace(2);

        AppInfo clone = findClone(2);
        assertNotNull(clone);
        assertEquals(2, clone.getUid());
        File list = new File(VersionManager.getInstance().getResDirectory(false) + "game_res/3rd/config/app_list2.config");
        assertTrue(list.exists());
        assertNotNull(PluginManager.getInstance().getPackageInfo(2, CloneFixture.PKG, 0));
        assertEquals(2, PlatformSdk.getMaxUid(AppRun.app()));

        AppUninstaller uninstaller = new AppUninstaller();
        uninstaller.setContext(AppRun.app());
        uninstaller.uninstallApp(AppRun.app(), clone);
        assertEquals(null, findClone(2));
        assertEquals(null, PluginManager.getInstance().getPackageInfo(2, CloneFixture.PKG, 0));
    }

    /** The real app's launch activity, as the engine stand-in starts it, or null. */
    private static Intent nextLaunchOfClone() {
        for (Intent intent; (intent = AppRun.nextActivity()) != null; ) {
            if (intent.getComponent() != null && CloneFixture.PKG.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void launchAClonedAppFromTheGridInTheMainSpaceAndInAnother() throws Exception {
        CloneFixture.installApp();
        shadowOf(AppRun.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        addToSpace(0);
        addToSpace(2);
        Activity home = Robolectric.setupActivity(Activity.class);
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(home);

        for (int uid : new int[]{0, 2}) {
            grid.splshCallback = grid.new SplashCallback();
            grid.startApp(findClone(uid), true);
            final int space = uid;
            assertTrue(AppRun.idleUntil(5000, () -> PluginManager.getInstance().getRunningTasks(space, 1).size() == 1));
            Intent launch = nextLaunchOfClone();
            assertNotNull("launched in space " + uid, launch);
            assertEquals(CloneFixture.PKG + ".Main", launch.getComponent().getClassName());
        }
    }

    /** The grid's "add to desktop" dialog, confirmed; returns the launcher broadcast it sent, or null. */
    private static Intent addDesktopShortcut(AppShortcutGridAdapter grid, AppInfo clone) {
        grid.showAddShortcutDialog(clone, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Intent sent = null;
        for (Intent intent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                sent = intent;
            }
        }
        shadowOf(AppRun.app()).clearBroadcastIntents();
        return sent;
    }

    @Test
    public void createADesktopShortcutOnceAndRefuseASecond() throws Exception {
        CloneFixture.installApp();
        CloneFixture.installLauncher();
        addToSpace(2);
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(Robolectric.setupActivity(Activity.class));

        Intent install = addDesktopShortcut(grid, findClone(2));
        assertNotNull(install);
        assertEquals("Chat 3", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortcutActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(CloneFixture.PKG, target.getStringExtra("gamelib"));
        assertEquals(2, target.getIntExtra("user", -1));
        List<ShortcutInfo> pinned = AppRun.app().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());

        assertEquals(null, addDesktopShortcut(grid, findClone(2)));
        assertEquals(AppRun.app().getString(com.galtenor.dualaid.R.string.shortcut_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppRun.app().getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void launchAClonedAppFromItsDesktopShortcutBehindTheFreeTimeGate() throws Exception {
        CloneFixture.installApp();
        CloneFixture.installLauncher();
        shadowOf(AppRun.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        addToSpace(2);
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(Robolectric.setupActivity(Activity.class));
        Intent shortcut = addDesktopShortcut(grid, findClone(2)).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        ShadowDialog.reset();
        AppRun.follow(new Intent(shortcut));
        assertTrue(AppRun.idleUntil(5000, () -> ShadowDialog.getLatestDialog() != null));
        AppRun.idle(500);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        TextView right = gate.findViewById(com.galtenor.dualaid.R.id.tv_right);
        assertEquals(ResourceUtil.getString(AppRun.app(), "add_dialog_sure"), right.getText().toString());
        assertEquals(null, nextLaunchOfClone());

        ShadowDialog.reset();
        PayUtil.saveMultiFreeTrialFlag(AppRun.app(), 1);
        AppRun.follow(new Intent(shortcut));
        assertTrue(AppRun.idleUntil(8000, () -> PluginManager.getInstance().getRunningTasks(2, 1).size() == 1));
        Intent launch = nextLaunchOfClone();
        assertNotNull(launch);
        Dialog shown = ShadowDialog.getLatestDialog(); // the launch window, not the gate
        assertTrue(shown == null || shown.findViewById(com.galtenor.dualaid.R.id.tv_right) == null);
    }

    @Test
    public void anUpdateOfTheRealAppIsClonedAgainIntoEverySpaceThatHadIt() throws Exception {
        CloneFixture.installApp(7);
        addToSpace(0);
        addToSpace(2);
        final String updated = CloneFixture.installApp(8);

        // the system hands PACKAGE_ADDED to the manifest receiver (Robolectric's manifest filters drop the data scheme)
        new PackageActionReceiver().onReceive(AppRun.app(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CloneFixture.PKG)));
        for (final int uid : new int[]{0, 2}) {
            assertTrue(AppRun.idleUntil(5000, () -> PluginManager.getInstance().getPackageInfo(uid, CloneFixture.PKG, 0).versionCode == 8));
            assertEquals(updated, PluginManager.getInstance().getPackageInfo(uid, CloneFixture.PKG, 0).applicationInfo.sourceDir);
            assertEquals(updated, findClone(uid).getPath());
        }
        assertFalse(PluginManager.getInstance().getPackageInfo(1, CloneFixture.PKG, 0) != null);
    }

    @Test
    public void fetchTheServersSixtyFourBitListPromptAndDownloadOne() throws Exception {
        AppRun.startBackend();
        try {
            byte[] apk = java.nio.file.Files.readAllBytes(new File(CloneFixture.installApp()).toPath());
            CloneEndpoints.offer(CloneFixture.PKG, 9, 1, apk);
            shadowOf(AppRun.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
            Activity screen = Robolectric.setupActivity(Activity.class);
            final ArmAppManager arm = ArmAppManager.getInstance();
            final String[] result = new String[2];
            arm.checkHasArmInfo(screen, new ArmAppManager.CheckCallback() {
                @Override
                public void onSuccess() {
                    result[0] = "listed";
                }

                @Override
                public void onFailed(String reason) {
                    result[0] = reason;
                }
            });
            assertTrue(AppRun.idleUntil(5000, () -> result[0] != null));
            ArmBean armBean = ArmAppManager.findArmBean(AppRun.app(), CloneFixture.PKG);
            assertEquals(9, armBean.getVersion());
            assertEquals(apk.length, armBean.getSize());

            ShadowDialog.reset();
            ArmAppManager.prepareArmApp(screen, armBean, null, new ArmAppManager.InstallCallback() {
                @Override
                public void onSuccess() {
                    result[1] = "installed";
                }

                @Override
                public void onFailed(String reason) {
                    result[1] = reason;
                }
            });
            AppRun.idle(100);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.findViewById(com.galtenor.dualaid.R.id.tv_right).performClick();
            assertTrue(AppRun.idleUntil(5000, () -> finishedDownload() != null));

            // the home screen's download receiver hands the finished download to ArmAppManager
            Intent finished = finishedDownload();
            assertEquals(armBean.getDownUrl(), finished.getStringExtra("urlpath"));
            armBean.setFilePath(AdTracker.getDownloadPath(AppRun.app()) + File.separator + finished.getStringExtra("filename"));
            arm.showProgressForDownload(screen, 100);
            assertTrue(AppRun.idleUntil(5000, () -> result[1] != null));
            assertEquals("installed", result[1]);
            File inner = new File(ArmAppManager.getInnerApkPath(AppRun.app(), CloneFixture.PKG));
            assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(inner.toPath())));
        } finally {
            AppRun.stopBackend();
        }
    }

    private static Intent finishedDownload() {
        for (Intent intent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if ((AppRun.app().getPackageName() + ".download.finished").equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
