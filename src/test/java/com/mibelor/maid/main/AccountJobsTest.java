package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.backend.AccountEndpoints;
import com.galtenor.backend.Backend;
import com.galtenor.dualaid.AppRun;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        com.mibelor.maid.ApkInfoHelper.getInstance().setContext(AppRun.app());
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    private static <T extends View> T view(View root, String name) {
        return root.findViewById(ResourceUtil.getId(AppRun.app(), name));
    }

    private static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    private static void click(View root, String name) {
        view(root, name).performClick();
        AppRun.idle(150);
    }

    private static boolean loggedIn() {
        return UserInfoPrefs.getInstance().isLoggedIn(AppRun.app());
    }

    private static void await(final Callable<Boolean> condition) {
        assertTrue(AppRun.idleUntil(10000, condition));
    }

    private static String toast(String name) {
        return ResourceUtil.getString(AppRun.app(), name);
    }

    @Test
    public void registerWithSmsCodeThenLoggedIn() throws Exception {
        final LoginActivity2 login = AppRun.<LoginActivity2>follow(new Intent(AppRun.app(), LoginActivity2.class)).get();
        View root = login.getWindow().getDecorView();
        click(root, "tv_sign_text_register");
        View register = login.getSupportFragmentManager().getFragments().get(1).getView();
        type(register, "et_input_account", PHONE);
        click(register, "tv_get_indentify_code");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppRun.app().getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_MULTI_PROCESS)
                        .getString("MSG_CODE_" + PHONE, "").isEmpty();
            }
        });
        type(register, "et_input_password", "secret12");
        type(register, "et_input_identify_code", "000000");
        click(register, "tv_register");
        assertEquals(toast("user_get_code_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.callsTo("/register.php").isEmpty());

        type(register, "et_input_identify_code", AccountEndpoints.codes.get(PHONE));
        click(register, "tv_register");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertTrue(loggedIn());
        assertTrue(AccountEndpoints.accounts.containsKey(PHONE));
    }

    private static void account(String phone, String pwd) throws Exception {
        AccountEndpoints.accounts.put(phone, new org.json.JSONObject().put("pwd", pwd).put("rid", 1001)
                .put("vip", 0).put("phoneNum", phone));
    }

    private static LoginActivity2 logIn(String account, String pwd) {
        final LoginActivity2 login = AppRun.<LoginActivity2>follow(new Intent(AppRun.app(), LoginActivity2.class)).get();
        View form = login.getSupportFragmentManager().getFragments().get(0).getView();
        type(form, "et_input_account", account);
        type(form, "et_input_password", pwd);
        final int toasts = ShadowToast.shownToastCount();
        click(form, "tv_login");
        AppRun.idleUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() || !loggedIn() && ShadowToast.shownToastCount() > toasts;
            }
        });
        return login;
    }

    @Test
    public void logInRefusesWrongPasswordThenLogsOut() throws Exception {
        account(PHONE, "secret12");
        LoginActivity2 refused = logIn(PHONE, "wrong123");
        assertFalse(refused.isFinishing());
        assertFalse(loggedIn());
        assertEquals(toast("check_account_pwd"), ShadowToast.getTextOfLatestToast());

        assertTrue(logIn(PHONE, "secret12").isFinishing());
        assertTrue(loggedIn());

        UserInfoEditActivity edit = AppRun.<UserInfoEditActivity>follow(
                new Intent(AppRun.app(), UserInfoEditActivity.class)).get();
        click(edit.getWindow().getDecorView(), "tv_login_out");
        android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sure.findViewById(ResourceUtil.getId(edit, "tv_right")).performClick();
        AppRun.idle(100);
        assertFalse(loggedIn());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void changePassword() throws Exception {
        account(PHONE, "secret12");
        logIn(PHONE, "secret12");
        UserInfoEditActivity edit = AppRun.<UserInfoEditActivity>follow(
                new Intent(AppRun.app(), UserInfoEditActivity.class)).get();
        click(edit.getWindow().getDecorView(), "reset_user_password");
        final PasswordResetActivity reset = AppRun.<PasswordResetActivity>follow(AppRun.nextActivity()).get();
        View root = reset.getWindow().getDecorView();
        type(root, "edit_old_pwd", "secret99");
        click(root, "send");
        assertEquals(toast("user_pwd_be_error"), ShadowToast.getTextOfLatestToast());
        type(root, "edit_old_pwd", "secret12");
        click(root, "send");
        type(root, "new_pwd_input", "newpass34");
        type(root, "new_pwd_confirm", "newpass34");
        click(root, "btn_confirm_new_pwd");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        assertEquals("newpass34", AccountEndpoints.accounts.get(PHONE).getString("pwd"));
    }

    private static View dialogView(android.app.Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(AppRun.app(), name));
    }

    @Test
    public void editProfile() throws Exception {
        account(PHONE, "secret12");
        logIn(PHONE, "secret12");
        final UserInfoEditActivity edit = AppRun.<UserInfoEditActivity>follow(
                new Intent(AppRun.app(), UserInfoEditActivity.class)).get();
        View root = edit.getWindow().getDecorView();
        click(root, "rl_user_nickname");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialogView(dialog, "et_nickname")).setText("Neo");
        dialogView(dialog, "tv_ok").performClick();
        click(root, "rl_user_sex");
        dialogView(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "tv_woman").performClick();
        click(root, "rl_user_birthday");
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 20);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        click(root, "rl_user_city");
        dialogView(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "tv_right").performClick();
        click(root, "rl_user_job");
        dialogView(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "tv_right").performClick();
        edit.onBackPressed();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        org.json.JSONObject saved = AccountEndpoints.accounts.get(PHONE);
        assertEquals("Neo", saved.getString("nickname"));
        assertEquals(2, saved.getInt("sex"));
        assertEquals("1990年5月20日", saved.getString("birthday"));
        assertFalse(saved.getString("city").isEmpty());
        assertFalse(saved.getString("job").isEmpty());
    }

    @Test
    public void userCenterShowsAccountAndOpensItsScreens() throws Exception {
        account(PHONE, "secret12");
        AccountEndpoints.accounts.get(PHONE).put("vip", 2).put("nickname", "Neo").put("sex", 1);
        logIn(PHONE, "secret12");
        UserCenterActivity center = AppRun.<UserCenterActivity>follow(
                new Intent(AppRun.app(), UserCenterActivity.class)).get();
        View root = center.getWindow().getDecorView();
        assertEquals("Neo", ((TextView) view(root, "tv_user_name")).getText().toString());
        assertEquals(View.VISIBLE, view(root, "iv_vip_icon").getVisibility());
        assertEquals(View.VISIBLE, view(root, "iv_sex").getVisibility());
        assertEquals(View.GONE, view(root, "rl_open_vip").getVisibility());
        String[][] rows = {{"iv_icon", "UserInfoEditActivity"}, {"rl_my_vip", "VipPayActivity"},
                {"rl_share_prize", "SharePrizeActivity"}, {"rl_task_manager", "TaskManagerActivity"},
                {"rl_about_multi", "show_about"}, {"rl_share_friend", "iis68rt22gsut"},
                {"rl_notification_center", "InformationCenterActivity"}, {"rl_lock_manager", "show_lock_app"},
                {"rl_more_settings", "MoreSettingActivity"}, {"rl_my_ticket", "MyTicketActivity"},
                {"rl_switch_style", "StyleSettingActivity"}, {"rl_help_feedback", "FaqActivity"},
                {"rl_notify_manage", "NotifyManageActivity"}, {"rl_data_move", "DataMoveActivity"}};
        for (String[] row : rows) {
            AppRun.idle(320);
            click(root, row[0]);
            Intent started = AppRun.nextActivity();
            String target = started == null ? null : started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction();
            assertTrue(row[0] + " opened " + target, target != null && target.endsWith(row[1]));
        }
    }

    @Test
    public void profileTaskNeedsEveryItemThenSaves() throws Exception {
        account(PHONE, "secret12");
        logIn(PHONE, "secret12");
        final com.galtenor.kxqp.user.UserInfoTaskActivity task = AppRun.<com.galtenor.kxqp.user.UserInfoTaskActivity>follow(
                new Intent(AppRun.app(), com.galtenor.kxqp.user.UserInfoTaskActivity.class)).get();
        View root = task.getWindow().getDecorView();
        click(root, "rl_user_sex");
        dialogView(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "tv_man").performClick();
        click(root, "tv_commit");
        assertEquals(toast("perfect_all"), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.callsTo("/userinfo.php").isEmpty());

        click(root, "rl_user_birthday");
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        date.updateDate(1988, 0, 2);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        click(root, "rl_user_city");
        dialogView(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "tv_right").performClick();
        click(root, "rl_user_job");
        dialogView(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "tv_right").performClick();
        click(root, "tv_commit");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return task.isFinishing();
            }
        });
        org.json.JSONObject saved = AccountEndpoints.accounts.get(PHONE);
        assertEquals(1, saved.getInt("sex"));
        assertEquals("1988年1月2日", saved.getString("birthday"));
        assertEquals(saved.getString("job"), UserInfoPrefs.getInstance().getDecryptedString(
                AppRun.app().getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS), UserPrefKeys.JOB));
    }
}
