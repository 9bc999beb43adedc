package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.backend.AccountEndpoints;
import com.galtenor.backend.Backend;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.user.BoundEmailActivity;
import com.galtenor.kxqp.user.UserCannelationAcountActivity;
import com.galtenor.kxqp.user.UserInfoTaskActivity;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs, each reached from the home screen as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800138000";
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        AppRun.roomyStorage();
        // a new process: the home screen's click guard starts unset (the test clock restarts per test), and no
        // VersionInfo holds an earlier test's Application
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(VersionInfo.class, "instance", null);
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

    private static View dialogView(String name) {
        return ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(AppRun.app(), name));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean loggedIn() {
        return UserInfoPrefs.getInstance().isLoggedIn(AppRun.app());
    }

    private static void await(Callable<Boolean> condition) {
        assertTrue(AppRun.idleUntil(10000, condition));
    }

    private static String text(String name) {
        return ResourceUtil.getString(AppRun.app(), name);
    }

    private static Backend.Call last(String path) {
        List<Backend.Call> calls = Backend.callsTo(path);
        return calls.get(calls.size() - 1);
    }

    private static void account(String pwd) throws Exception {
        AccountEndpoints.accounts.put(PHONE, new JSONObject().put("pwd", pwd).put("rid", 1001).put("vip", 0)
                .put("phoneNum", PHONE));
    }

    /** The home screen as HelloActivity starts it. */
    private MainActivity home() {
        home = AppRun.follow(new Intent().setComponent(new ComponentName(AppRun.app(), MainActivity.class))
                .putExtra("startMode", false).putExtra("from", "hello"));
        AppRun.idle(300);
        return home.get();
    }

    /** The user centre in the home screen's drawer (the menu button opens it). */
    private View userCentre() {
        MainActivity main = home.get();
        click(main.getWindow().getDecorView(), "m_menu");
        return main.getUserFragment().getView();
    }

    /** Back on the home screen after another screen closed. */
    private void resumeHome() {
        home.pause().resume();
        AppRun.idle(100);
    }

    /** From the user centre's avatar: the login screen, the form filled and sent. */
    private <T extends android.app.Activity> T open(View root, String name) {
        click(root, name);
        return AppRun.<T>follow(AppRun.nextActivity()).get();
    }

    private LoginActivity2 logIn(String pwd) {
        return logIn(PHONE, pwd);
    }

    private LoginActivity2 logIn(String account, String pwd) {
        final LoginActivity2 login = open(userCentre(), "iv_icon");
        View form = login.getSupportFragmentManager().getFragments().get(0).getView();
        type(form, "et_input_account", account);
        type(form, "et_input_password", pwd);
        final int toasts = ShadowToast.shownToastCount();
        click(form, "tv_login");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() || !loggedIn() && ShadowToast.shownToastCount() > toasts;
            }
        });
        return login;
    }

    @Test
    public void registerWithSmsCodeThenLoggedIn() throws Exception {
        home();
        final LoginActivity2 login = open(userCentre(), "iv_icon");
        click(login.getWindow().getDecorView(), "tv_sign_text_register");
        View form = login.getSupportFragmentManager().getFragments().get(1).getView();
        type(form, "et_input_account", PHONE);
        click(form, "tv_get_indentify_code");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppRun.app().getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_MULTI_PROCESS)
                        .getString("MSG_CODE_" + PHONE, "").isEmpty();
            }
        });
        type(form, "et_input_password", "secret12");
        type(form, "et_input_identify_code", "000000");
        click(form, "tv_register");
        assertEquals(text("user_get_code_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.callsTo("/register.php").isEmpty());

        type(form, "et_input_identify_code", AccountEndpoints.codes.get(PHONE));
        click(form, "tv_register");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertTrue(loggedIn());
        assertTrue(AccountEndpoints.accounts.containsKey(PHONE));
        assertTrue(Backend.callsTo("/register.php").get(0).secure);
    }

    @Test
    public void logInRefusesWrongPasswordThenLogsOut() throws Exception {
        account("secret12");
        home();
        LoginActivity2 refused = logIn("wrong123");
        assertFalse(refused.isFinishing());
        assertFalse(loggedIn());
        assertEquals(text("check_account_pwd"), ShadowToast.getTextOfLatestToast());

        assertTrue(logIn("secret12").isFinishing());
        assertTrue(loggedIn());
        resumeHome();
        View centre = userCentre();
        assertEquals("138****8000", ((TextView) view(centre, "tv_user_name")).getText().toString());

        UserInfoEditActivity edit = open(centre, "iv_icon");
        click(edit.getWindow().getDecorView(), "tv_login_out");
        dialogView("tv_right").performClick();
        AppRun.idle(100);
        assertFalse(loggedIn());
        assertTrue(edit.isFinishing());
        assertEquals(LoginActivity2.class.getName(), AppRun.nextActivity().getComponent().getClassName());
    }

    @Test
    public void changePassword() throws Exception {
        account("secret12");
        home();
        logIn("secret12");
        resumeHome();
        UserInfoEditActivity edit = open(userCentre(), "iv_icon");
        final PasswordResetActivity reset = open(edit.getWindow().getDecorView(), "reset_user_password");
        View root = reset.getWindow().getDecorView();
        type(root, "edit_old_pwd", "secret99");
        click(root, "send");
        assertEquals(text("user_pwd_be_error"), ShadowToast.getTextOfLatestToast());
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
        assertTrue(last("/modifypwd.php").secure);
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editProfileAndSeeItInTheUserCentre() throws Exception {
        account("secret12");
        home();
        logIn("secret12");
        resumeHome();
        final UserInfoEditActivity edit = open(userCentre(), "iv_icon");
        View root = edit.getWindow().getDecorView();
        // the code hides these rows on resume (UserInfoEditActivity.onResume); their handlers are driven as they are
        click(root, "rl_user_nickname");
        ((TextView) dialogView("et_nickname")).setText("Neo");
        dialogView("tv_ok").performClick();
        click(root, "rl_user_sex");
        dialogView("tv_woman").performClick();
        click(root, "rl_user_birthday");
        pickDate(1990, 4, 20);
        click(root, "rl_user_city");
        dialogView("tv_right").performClick();
        click(root, "rl_user_job");
        dialogView("tv_right").performClick();
        edit.onBackPressed();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        JSONObject saved = AccountEndpoints.accounts.get(PHONE);
        assertEquals("Neo", saved.getString("nickname"));
        assertEquals(2, saved.getInt("sex"));
        assertEquals("1990年5月20日", saved.getString("birthday"));
        assertFalse(saved.getString("city").isEmpty());
        assertEquals("Engineer", saved.getString("job"));
        assertTrue(last("/userinfo.php").secure);
        resumeHome();
        View centre = userCentre();
        assertEquals("Neo", ((TextView) view(centre, "tv_user_name")).getText().toString());
        assertEquals(View.VISIBLE, view(centre, "iv_sex").getVisibility());
    }

    @Test
    public void profileTaskNeedsEveryItemThenSaves() throws Exception {
        account("secret12");
        home();
        logIn("secret12");
        // the task page's startAppUI(5) opens it so
        final UserInfoTaskActivity task = AppRun.<UserInfoTaskActivity>follow(
                new Intent(AppRun.app(), UserInfoTaskActivity.class)).get();
        View root = task.getWindow().getDecorView();
        click(root, "rl_user_sex");
        dialogView("tv_man").performClick();
        click(root, "tv_commit");
        assertEquals(text("perfect_all"), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.callsTo("/userinfo.php").isEmpty());

        click(root, "rl_user_birthday");
        pickDate(1988, 0, 2);
        click(root, "rl_user_city");
        dialogView("tv_right").performClick();
        click(root, "rl_user_job");
        dialogView("tv_right").performClick();
        click(root, "tv_commit");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return task.isFinishing();
            }
        });
        JSONObject saved = AccountEndpoints.accounts.get(PHONE);
        assertEquals(1, saved.getInt("sex"));
        assertEquals("1988年1月2日", saved.getString("birthday"));
        assertTrue(last("/userinfo.php").secure);
        assertEquals("Engineer", UserInfoPrefs.getInstance().getDecryptedString(
                AppRun.app().getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS), UserPrefKeys.JOB));
    }

    @Test
    public void userCentreShowsAccountAndOpensItsScreens() throws Exception {
        account("secret12");
        AccountEndpoints.accounts.get(PHONE).put("vip", 2).put("nickname", "Neo").put("sex", 1);
        home();
        logIn("secret12");
        resumeHome();
        AppRun.idle(1100); // VipManager answers from what it read within the last second
        UserCenterActivity centre = open(home.get().getWindow().getDecorView(), "iv_icon");
        View root = centre.getWindow().getDecorView();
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

    /** Taps "Get code" and waits for the code sent to PHONE. */
    private static void getCode(View form) {
        AccountEndpoints.codes.clear();
        click(form, "tv_get_code");
        await(() -> text("user_get_code_has_send").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The account screen, from the user centre's avatar, of a signed-in account. */
    private ActivityController<UserInfoEditActivity> accountScreen(String account) {
        home();
        logIn(account, "secret12");
        resumeHome();
        click(userCentre(), "iv_icon");
        return AppRun.follow(AppRun.nextActivity());
    }

    @Test
    public void bindAPhoneWithTheSmsCodeThenTheSecurityPageShowsIt() throws Exception {
        AccountEndpoints.accounts.put("neo2020", new JSONObject().put("pwd", "secret12").put("rid", 1002).put("vip", 0));
        ActivityController<UserInfoEditActivity> edit = accountScreen("neo2020");
        View root = edit.get().getWindow().getDecorView();
        assertEquals(text("user_phone_unbound"), ((TextView) view(root, "tv_user_phon_number")).getText().toString());
        final PhoneBindActivity bind = open(root, "rl_user_phone_number");
        View form = bind.getWindow().getDecorView();
        type(form, "et_phone_number", PHONE);
        getCode(form);
        type(form, "et_identify_code", "000000");
        click(form, "tv_confirm");
        assertEquals(text("user_get_code_error"), ShadowToast.getTextOfLatestToast());
        type(form, "et_identify_code", AccountEndpoints.codes.get(PHONE));
        click(form, "tv_confirm");
        await(bind::isFinishing);
        assertEquals(PHONE, AccountEndpoints.accounts.get("neo2020").getString("phoneNum"));

        edit.pause().resume();
        assertEquals("138****8000", ((TextView) view(root, "tv_user_phon_number")).getText().toString());
        AccountSecurityActivity security = open(root, "rl_user_phone_number");
        assertEquals("138****8000", ((TextView) view(security.getWindow().getDecorView(), "tv_phone_number")).getText()
                .toString());
    }

    @Test
    public void bindAnEmail() throws Exception {
        account("secret12");
        ActivityController<UserInfoEditActivity> edit = accountScreen(PHONE);
        View root = edit.get().getWindow().getDecorView();
        // the code hides the e-mail row (UserInfoEditActivity.initViews); its handler is driven as it is
        final BoundEmailActivity bind = open(root, "rl_user_email");
        View form = bind.getWindow().getDecorView();
        type(form, "et_email", "neo");
        click(form, "tv_confirm");
        assertEquals(text("user_input_legal_email"), ShadowToast.getTextOfLatestToast());
        type(form, "et_email", "neo@example.com");
        click(form, "tv_confirm");
        await(bind::isFinishing);
        assertEquals("neo@example.com", AccountEndpoints.accounts.get(PHONE).getString("email"));
        edit.pause().resume();
        assertEquals("ne***o@example.com", ((TextView) view(root, "tv_user_email")).getText().toString());
    }

    @Test
    public void closeTheAccountThenLoggedOut() throws Exception {
        account("secret12");
        UserInfoEditActivity edit = accountScreen(PHONE).get();
        click(edit.getWindow().getDecorView(), "cancellation_account");
        Intent started = AppRun.nextActivity();
        UserCannelationAcountActivity cancel = AppRun.<UserCannelationAcountActivity>follow(started).get();
        click(cancel.getWindow().getDecorView(), "tv_confirm_cancellation");
        await(cancel::isFinishing);
        assertFalse(AccountEndpoints.accounts.containsKey(PHONE));
        shadowOf(edit).receiveResult(started, shadowOf(cancel).getResultCode(), null);
        assertFalse(loggedIn());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() throws Exception {
        account("secret12");
        home();
        LoginActivity2 login = open(userCentre(), "iv_icon");
        View form = login.getSupportFragmentManager().getFragments().get(0).getView();
        type(form, "et_input_account", PHONE);
        final IdentifyCodeActivity reset = open(form, "tv_forget_pwd");
        View root = reset.getWindow().getDecorView();
        getCode(root);
        type(root, "et_identify_code", AccountEndpoints.codes.get(PHONE));
        type(root, "et_new_pwd", "abc12");
        click(root, "tv_confirm");
        assertEquals(text("account_password_length"), ShadowToast.getTextOfLatestToast());
        type(root, "et_new_pwd", "secret12");
        click(root, "tv_confirm");
        await(() -> text("user_pwd_reset_sample").equals(ShadowToast.getTextOfLatestToast()));
        type(root, "et_new_pwd", "newpass34");
        click(root, "tv_confirm");
        await(reset::isFinishing);
        assertEquals("newpass34", AccountEndpoints.accounts.get(PHONE).getString("pwd"));
        assertTrue(last("/modifypwd.php").secure);
    }

    @Test
    public void forgotPasswordRefusesTheCodeForAnotherPhoneNumber() throws Exception {
        account("secret12");
        AccountEndpoints.accounts.put("13900139000", new JSONObject().put("pwd", "theirs12").put("rid", 1002).put("vip", 0)
                .put("phoneNum", "13900139000"));
        home();
        LoginActivity2 login = open(userCentre(), "iv_icon");
        View form = login.getSupportFragmentManager().getFragments().get(0).getView();
        type(form, "et_input_account", PHONE);
        IdentifyCodeActivity reset = open(form, "tv_forget_pwd");
        View root = reset.getWindow().getDecorView();
        getCode(root);
        type(root, "et_phone_number", "13900139000");
        type(root, "et_identify_code", AccountEndpoints.codes.get(PHONE));
        type(root, "et_new_pwd", "newpass34");
        click(root, "tv_confirm");
        AppRun.idle(500);
        assertEquals(text("user_get_code_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        assertEquals("theirs12", AccountEndpoints.accounts.get("13900139000").getString("pwd"));
    }

    @Test
    public void sessionCheckLogsOutWhenTheAccountIsUsedElsewhere() throws Exception {
        account("secret12");
        home();
        logIn("secret12");
        AccountEndpoints.signInElsewhere(PHONE);
        home.get().finish();
        ShadowDialog.reset();
        home();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !loggedIn();
            }
        });
        AppRun.idle(100);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertTrue(shows(offline.getWindow().getDecorView(), text("force_off_line")));
    }

    @Test
    public void aLoadingDialogThatAWorkerShowsThenDismissesIsGone() throws Exception {
        final LoadingDialog loading = LoadingDialog.newInstance();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                loading.show(AppRun.app());
                loading.dismiss();
            }
        });
        worker.start();
        worker.join();
        AppRun.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
