package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.SettingStore;
import com.mibelor.maid.main.SettingStoreFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloneRulesTest {

    @Before
    public void setUp() throws Exception {
        CloneFixture.reset();
    }

    private static AppInfo listed(int uid) {
        for (AppInfo app : InitialData.getInstance(AppRun.app()).getAppsForUid(-1, uid)) {
            if (CloneFixture.PKG.equals(app.getAppPackageName())) {
                return app;
            }
        }
        return null;
    }

    @Test
    public void spacesAreCreatedInOrderAndTheHighestIsFoundAgainFromTheListFiles() throws Exception {
        String apk = CloneFixture.installApp();
        VersionManager.getInstance().findAppEntry(CloneFixture.PKG, 12);
        PlatformSdk.getInstance().makeAppCacheNew(AppRun.app(), apk, false, 12, true);

        AppRun.app().getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).edit().remove("user_max").commit();
        assertEquals(12, PlatformSdk.getMaxUid(AppRun.app()));
    }

    @Test
    public void listEntriesReadBackAsWrittenAndEachSpaceKeepsItsOwn() throws Exception {
        String apk = CloneFixture.installApp();
        VersionManager vm = VersionManager.getInstance();
        Map<String, String> named = new HashMap<String, String>();
        named.put("gname", "Tom & \"Jerry\" <2>");
        vm.addRecord("7", CloneFixture.PKG, named, 0);
        vm.addRecord("7", CloneFixture.PKG, named, 1);

        Map<String, String> moved = new HashMap<String, String>();
        String movedApk = CloneFixture.installApp(8);
        moved.put("savepath", movedApk);
        vm.updateApp("", CloneFixture.PKG, moved, 1);
        assertEquals("Tom & \"Jerry\" <2>", listed(1).getAppName());
        assertEquals(movedApk, listed(1).getPath());
        assertEquals(apk, listed(0).getPath());

        vm.removeFromAppListFile2("7", CloneFixture.PKG, 1);
        assertNull(listed(1));
        assertEquals("Tom & \"Jerry\" <2>", listed(0).getAppName());
    }

    @Test
    public void aNewCloneGoesToTheFirstEngineWithRoomForThatApp() throws Exception {
        for (String engine : Arrays.asList("com.example.engine", "com.example.engine.two")) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = engine;
            shadowOf(AppRun.app().getPackageManager()).installPackage(pi);
        }
        // as the server configures them: the main engine with a quota of 2, a second engine in slot 1
        PrefsUtil.putString(AppRun.app(), "ext_app_info", "pkg", "com.example.engine");
        PrefsUtil.putInt(AppRun.app(), "ext_app_info", "cnt", 2);
        PrefsUtil.putString(AppRun.app(), "ext_pay_app_info", "more_pkgs", "com.example.engine.two_1");
        PrefsUtil.putString(AppRun.app(), "ext_app_info", "multi_user_pkgs", "com.app_x_1;com.app_y_2");

        assertEquals("com.example.engine", ApkInfoHelper.addToMultiPkg(AppRun.app(), "com.app_x", true));
        PrefsUtil.putString(AppRun.app(), "ext_app_info", "multi_user_pkgs", "com.app_x_1;com.app_x_2");
        assertEquals("com.example.engine.two", ApkInfoHelper.addToMultiPkg(AppRun.app(), "com.app_x", true));
        assertEquals("com.example.engine", ApkInfoHelper.addToMultiPkg(AppRun.app(), "com.app_y", true));
    }

    @Test
    public void thePackageReceiverCountsFinishedInstallsAndClearsTheUpdateMark() throws Exception {
        String psts = AppRun.app().getPackageName() + ".action.psts";
        AppRun.app().sendBroadcast(new Intent(psts).putExtra("type", 3).putExtra("gid", "41"));
        AppRun.app().sendBroadcast(new Intent(psts).putExtra("type", 3).putExtra("gid", "41"));
        AppRun.app().sendBroadcast(new Intent(psts).putExtra("type", 5).putExtra("gid", "41"));
        AppRun.idle(100);
        SettingStore store = SettingStoreFactory.getStore();
        store.init(AppRun.app());
        assertEquals(2, store.getIconStatusCount("41", 3));

        SharedPreferences updating = AppRun.app().getSharedPreferences("pkgUpdateInfo", Context.MODE_MULTI_PROCESS);
        updating.edit().putBoolean(CloneFixture.PKG, true).putLong("updateTime", 1L).commit();
        AppRun.app().sendBroadcast(new Intent(AppRun.app().getPackageName() + ".b64.action.update.done")
                .putExtra("pkg", CloneFixture.PKG));
        AppRun.idle(100);
        assertEquals(false, updating.contains(CloneFixture.PKG) || updating.contains("updateTime"));
    }
}
