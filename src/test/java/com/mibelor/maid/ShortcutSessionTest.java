package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.galtenor.backend.AccountEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.LoginActivity2;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.model.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The session check of a clone's desktop shortcut (ShortcutActivity): a member used elsewhere is logged out. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutSessionTest {
    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        CloneFixture.reset();
        AppRun.startBackend();
        PrefsUtil.putSpBoolean(AppRun.app(), "permission_file", "privacy_dialog_choose_agree", true);
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    private static boolean loggedIn() {
        return UserInfoPrefs.getInstance().isLoggedIn(AppRun.app());
    }

    /** A clone of the installed app in space 2 with its desktop shortcut, as the home grid makes them. */
    private static Intent cloneShortcut() throws Exception {
        CloneFixture.installApp();
        CloneFixture.installLauncher();
        shadowOf(AppRun.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        VersionManager vm = VersionManager.getInstance();
        vm.init(AppRun.app());
        GameInfo entry = vm.findAppEntry(CloneFixture.PKG, 2);
        assertTrue(PlatformSdk.getInstance().makeAppCacheNew(AppRun.app(), entry.apkPath, false, 2, true));
        AppInfo clone = null;
        for (AppInfo app : InitialData.getInstance(AppRun.app()).getAppsForUid(-1, 2)) {
            clone = app;
        }
        new AppShortcutGridAdapter(Robolectric.setupActivity(Activity.class)).showAddShortcutDialog(clone, false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Intent sent = null;
        for (Intent intent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                sent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        return sent;
    }

    /** The member logs in on the login screen. */
    private static void logIn() {
        final LoginActivity2 login = AppRun.<LoginActivity2>follow(new Intent(AppRun.app(), LoginActivity2.class)).get();
        View form = login.getSupportFragmentManager().getFragments().get(0).getView();
        ((TextView) form.findViewById(ResourceUtil.getId(login, "et_input_account"))).setText(PHONE);
        ((TextView) form.findViewById(ResourceUtil.getId(login, "et_input_password"))).setText("secret12");
        form.findViewById(ResourceUtil.getId(login, "tv_login")).performClick();
        assertTrue(AppRun.idleUntil(10000, () -> login.isFinishing()));
    }

    @Test
    public void aMemberUsedElsewhereIsLoggedOutByTheShortcutsSessionCheck() throws Exception {
        Intent shortcut = cloneShortcut();
        AccountEndpoints.accounts.put(PHONE, new JSONObject().put("pwd", "secret12").put("rid", 1001).put("vip", 2)
                .put("phoneNum", PHONE));
        logIn();
        assertTrue(loggedIn());

        AccountEndpoints.signInElsewhere(PHONE);
        final SharedPreferences user = AppRun.app().getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        AppRun.follow(new Intent(shortcut));
        assertTrue(AppRun.idleUntil(10000, () -> user.getBoolean("OFFLINE_NOTICE", false)));

        ShadowDialog.reset();
        AppRun.follow(new Intent(shortcut));
        assertTrue(AppRun.idleUntil(10000, () -> !loggedIn()));
        // the offline notice asks to log in again (the signed-out user also meets the clone's gate)
        String logInAgain = ResourceUtil.getString(AppRun.app(), "user_login");
        assertTrue(AppRun.idleUntil(5000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(ResourceUtil.getId(AppRun.app(), "tv_right")) != null && logInAgain.equals(
                ((TextView) dialog.findViewById(ResourceUtil.getId(AppRun.app(), "tv_right"))).getText().toString()))));
        assertFalse(loggedIn());
    }
}
