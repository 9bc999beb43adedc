package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.sdk.app.PayTask;
import com.galtenor.backend.AccountEndpoints;
import com.galtenor.backend.Backend;
import com.galtenor.backend.PayEndpoints;
import com.galtenor.backend.PushEndpoints;
import com.galtenor.dualaid.Home;
import com.galtenor.dualaid.Screens;
import com.android.airpush.PushItem;
import com.android.airpush.PushServiceTest;
import com.galtenor.kxqp.SmtServService;
import com.mibelor.maid.main.VipIntroActivity;
import com.mibelor.maid.main.model.PhoneBillActivity;
import com.mibelor.maid.main.model.SelectPayActivity;
import com.galtenor.dualaid.AppRun;
import com.galtenor.dualaid.R;
import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.CarrierPay;
import com.mibelor.maid.main.PlatformGameActivity;
import com.mibelor.maid.main.model.PlatService;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.MyTicketActivity;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.VipPayActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.mibelor.maid.main.model.GridItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.core.AliWebViewActivity;
import com.mibelor.maid.core.feature.ItemRecommend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The pay jobs, each from the screen a user reaches. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Before
    public void setUp() throws Exception {
        forgetVipValue();
        CloneFixture.reset();
        PrefsUtil.putSpBoolean(AppRun.app(), "permission_file", "privacy_dialog_choose_agree", true);
        shadowOf(AppRun.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(AppRun.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        AppRun.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stopBackend();
        forgetVipValue();
    }

    /** VipManager keeps the last VIP value for a second; no test may see another's. */
    private static void forgetVipValue() throws Exception {
        java.lang.reflect.Field lastCheck = VipManager.class.getDeclaredField("lastCheckTime");
        lastCheck.setAccessible(true);
        lastCheck.setLong(null, 0L);
    }

    /** What a successful sign-in leaves in USERINFO and on the sign-in server. */
    static void signedIn(String userName, int rid) throws Exception {
        AccountEndpoints.accounts.put(userName, new JSONObject().put("pwd", "123456").put("rid", rid).put("vip", 0)
                .put("phoneNum", userName));
        SharedPreferences sp = AppRun.app().getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserInfoPrefs prefs = UserInfoPrefs.getInstance();
        prefs.putEncryptedBoolean(sp, UserPrefKeys.KEY_LOGIN_FLAG, true);
        prefs.putEncryptedString(sp, "USER_NAME", userName);
        prefs.putEncryptedInt(sp, "USER_ID", rid);
    }

    /** A clone of the test app in space 2 and the desktop shortcut the grid makes for it. */
    private static Intent cloneWithShortcut() throws Exception {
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
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(Robolectric.setupActivity(Activity.class));
        grid.showAddShortcutDialog(clone, false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                return sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        throw new AssertionError("no shortcut");
    }

    /** Launches the shortcut; returns the gate dialog (the one with the notice buttons), or null when the clone was started. */
    private static Dialog launch(Intent shortcut) {
        ShadowDialog.reset();
        while (AppRun.nextActivity() != null) {
            // drop what earlier steps started
        }
        AppRun.follow(new Intent(shortcut));
        final boolean[] started = {false};
        boolean ended = AppRun.idleUntil(20000, () -> {
            for (Intent intent; (intent = AppRun.nextActivity()) != null; ) {
                started[0] |= intent.getComponent() != null && CloneFixture.PKG.equals(intent.getComponent().getPackageName());
            }
            return started[0] || gate() != null;
        });
        assertTrue("neither the clone nor the gate came", ended);
        AppRun.idle(300);
        return started[0] ? null : gate();
    }

    /** The free-time gate, if it is showing (the launch window is another dialog). */
    private static Dialog gate() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_right) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static Intent next(Class<?> type) {
        for (Intent intent; (intent = AppRun.nextActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void buyVipFromTheClonesGateTheStandInAnswersUnpaidThenATestsOwnSuccessOpensItsShortcutAndHomeTile() throws Exception {
        signedIn("13800000001", 1001);
        Intent shortcut = cloneWithShortcut();
        Dialog gate = launch(shortcut);
        assertNotNull(gate);
        gate.findViewById(R.id.tv_right).performClick();
        Activity vip = AppRun.follow(next(VipPayActivity.class)).get();
        // the screen first asks the server for the VIP state; its answer (not VIP yet) is stored when it comes
        assertTrue(AppRun.idleUntil(8000, () -> vip.findViewById(id("progress_layout")).getVisibility() == View.GONE));

        vip.findViewById(R.id.tv_year_pay).performClick();
        String unpaid = AppRun.app().getString(AppRun.app().getResources().getIdentifier("pay_over_exception1", "string", AppRun.app().getPackageName()));
        assertTrue(AppRun.idleUntil(8000, () -> unpaid.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, PayEndpoints.signed.size());
        assertTrue(PayEndpoints.signed.get(0).contains("\"total_amount\":\"54.00\""));
        AppRun.idle(1100);
        assertFalse(VipManager.isVip(AppRun.app()));

        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        paid.put("result", new JSONObject().put("sign", "c2lnbg==").put("alipay_trade_app_pay_response",
                new JSONObject().put("total_amount", "54.00").put("trade_no", "T1").put("out_trade_no", "O1")).toString());
        PayTask.setNextResult(paid);
        vip.findViewById(R.id.tv_year_pay).performClick();
        String done = AppRun.app().getString(AppRun.app().getResources().getIdentifier("pay_over_success", "string", AppRun.app().getPackageName()));
        assertTrue(AppRun.idleUntil(8000, () -> done.equals(ShadowToast.getTextOfLatestToast())));
        AppRun.idle(1100);
        assertTrue(VipManager.isVip(AppRun.app()));
        assertEquals(2, UserInfoPrefs.getInstance().getVipLevel(AppRun.app()));
        AccountEndpoints.accounts.get("13800000001").put("vip", 2); // Alipay's notice reaches the server

        assertEquals(null, launch(shortcut));
        MainActivity home = Home.start(); // the clone's tile in the home's grid of space 2
        ((GridItemView) ((ViewGroup) home.findViewById(id("other_space_grids"))).getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals(null, launch(next(ShortcutActivity.class)));
    }

    private static int id(String name) {
        return AppRun.app().getResources().getIdentifier(name, "id", AppRun.app().getPackageName());
    }

    @Test
    public void theWebScreenOpensItsPageAndItsJsBridgeReachesTheAppDownToThePayChooser() throws Exception {
        signedIn("13800000002", 1002);
        Intent open = new Intent().setClassName(AppRun.app(), "com.mibelor.maid.icg52ewf.dbx05nn98skim")
                .putExtra("click_url", "http://static.example/vip.html");
        assertEquals(AliWebViewActivity.class.getName(),
                AppRun.app().getPackageManager().resolveActivity(open, 0).activityInfo.targetActivity);
        AliWebViewActivity web = Robolectric.buildActivity(AliWebViewActivity.class, open).setup().get();
        WebView page = web.findViewById(id("wv_ali"));
        assertEquals("http://static.example/vip.html", shadowOf(page).getLastLoadedUrl());
        AliWebViewActivity.JsBridge bridge = (AliWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("android");
        assertEquals("true", bridge.getLoginStatus());
        assertEquals("false", bridge.isVip());
        bridge.startAppUI(4); // the page's recommended apps: those the add-app picker lists
        assertNotNull(AppRun.follow(next(ItemRecommend.class)).get().findViewById(id("add_game_lv")));

        bridge.goToPay();
        assertTrue(AppRun.idleUntil(8000, () -> web.getSupportFragmentManager().findFragmentByTag("pay_select") != null));
        AppRun.idle(200);
        Dialog chooser = ((DialogFragment) web.getSupportFragmentManager().findFragmentByTag("pay_select")).getDialog();
        assertEquals("￥9.90", ((TextView) chooser.findViewById(id("tv_order_price"))).getText().toString());
        chooser.findViewById(id("ll_pay_alipay")).performClick();
        assertTrue(AppRun.idleUntil(8000, () -> "javascript:callBackPay(2,1)".equals(shadowOf(page).getLastLoadedUrl())));
        assertFalse(VipManager.isVip(AppRun.app()));

        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        PayTask.setNextResult(paid);
        bridge.goToPay();
        assertTrue(AppRun.idleUntil(8000, () -> web.getSupportFragmentManager().findFragmentByTag("pay_select") != null));
        AppRun.idle(200);
        ((DialogFragment) web.getSupportFragmentManager().findFragmentByTag("pay_select")).getDialog()
                .findViewById(id("ll_pay_alipay")).performClick();
        assertTrue(AppRun.idleUntil(8000, () -> "javascript:callBackPay(1,1)".equals(shadowOf(page).getLastLoadedUrl())));
        AppRun.idle(1100);
        assertEquals("true", bridge.isVip());
    }

    @Test
    public void myTicketsListsWhatTheServerHoldsAndAnEmptyListShowsTheEmptyView() throws Exception {
        signedIn("13800000003", 1003);
        long now = System.currentTimeMillis() / 1000;
        PayEndpoints.tickets.put("1003", new JSONArray()
                .put(new JSONObject().put("ticketId", "t1").put("ticketType", 1).put("ticketDiscount", 8)
                        .put("ticketEndTime", now + 10 * 86400).put("rid", 1003).put("ticketText", "VIP at 80%"))
                .put(new JSONObject().put("ticketId", "t2").put("ticketType", 4).put("experienceDays", 7)
                        .put("ticketEndTime", now + 20 * 86400).put("rid", 1003)));
        // the user centre's "my tickets" item (UserCenterFragment, case 19)
        ActivityController<MyTicketActivity> screen = Robolectric.buildActivity(MyTicketActivity.class,
                new Intent(AppRun.app(), MyTicketActivity.class)).setup();
        ListView list = screen.get().findViewById(id("lv_ticket"));
        assertTrue(AppRun.idleUntil(8000, () -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("8", ((TextView) row.findViewById(id("tv_number"))).getText().toString());
        assertEquals("VIP at 80%", ((TextView) row.findViewById(id("tv_content"))).getText().toString());
        assertEquals(AppRun.app().getString(R.string.go_to_use), ((TextView) row.findViewById(id("tv_go_to_use"))).getText().toString());
        assertEquals(View.GONE, screen.get().findViewById(id("ll_no_info")).getVisibility());

        PayEndpoints.tickets.clear();
        screen.pause().resume();
        assertTrue(AppRun.idleUntil(8000, () -> screen.get().findViewById(id("ll_no_info")).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, Backend.callsTo("/commodity_activity_ticket.php").size());
    }

    @Test
    public void aFreeTrialOpensTheClonesGateAndWhenItExpiresTheGateDialogShowsAgain() throws Exception {
        // display style 143 (set by the server config at start) is one of those with the multi-space trial
        AppRun.app().getSharedPreferences("global_config", Context.MODE_MULTI_PROCESS).edit()
                .putInt("defDisplayStyle", 143).commit();
        GlobalConfig.displayStyle = -1;
        try {
            Intent shortcut = cloneWithShortcut();
            assertNotNull(launch(shortcut));
            assertTrue(PayEndpoints.trials.isEmpty());

            // the server offers the trial; where the code calls for the trial dialog the app asks, grants it and shows it
            PayEndpoints.trialOffered = true;
            ShadowDialog.reset();
            ApkInfoHelper.popTrialDialog(Robolectric.setupActivity(Activity.class));
            assertTrue(AppRun.idleUntil(8000, () -> PayEndpoints.trials.size() == 1));
            Dialog granted = ShadowDialog.getLatestDialog();
            assertTrue(granted.isShowing());
            ArrayList<View> text = new ArrayList<View>();
            granted.getWindow().getDecorView().findViewsWithText(text, ResourceUtil.getString(AppRun.app(), "give_vip_rights"),
                    View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, text.size());
            granted.findViewById(R.id.tv_right).performClick();
            assertEquals(null, launch(shortcut));

            PayEndpoints.endTrials();
            ShareUtil.getInstance().queryMultiFreeTrial(AppRun.app(), false);
            Dialog gate = launch(shortcut);
            assertNotNull(gate);
            assertEquals(ResourceUtil.getString(AppRun.app(), "add_dialog_sure"),
                    ((TextView) gate.findViewById(R.id.tv_right)).getText().toString());
        } finally {
            GlobalConfig.displayStyle = -1;
        }
    }

    @Test
    public void theVipPageShowsTheServersPricesAndTheOrderCarriesThem() throws Exception {
        signedIn("13800000008", 1008);
        AppRun.launchAndSync();
        Activity vip = Screens.open(Home.userCentreRow("rl_my_vip"));
        // the server's month offer is 9.9
        assertEquals(" ￥9.90 ", ((TextView) vip.findViewById(R.id.price_month)).getText().toString());
        vip.findViewById(R.id.tv_month_pay).performClick();
        assertTrue(AppRun.idleUntil(8000, () -> PayEndpoints.signed.size() == 1));
        assertTrue(PayEndpoints.signed.get(0), PayEndpoints.signed.get(0).contains("\"total_amount\":\"9.90\""));
    }

    @Test
    public void theVipPagesQuestionsRowOpensTheVipQuestions() throws Exception {
        signedIn("13800000006", 1006);
        Activity vip = Screens.open(Home.userCentreRow("rl_my_vip"));
        vip.findViewById(id("rl_common_question")).performClick();
        Activity intro = AppRun.follow(next(VipIntroActivity.class)).get();
        ArrayList<View> found = new ArrayList<View>();
        intro.getWindow().getDecorView().findViewsWithText(found, ResourceUtil.getString(intro, "vip_intro_a1_ap"),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void aPushOpensThePhoneBillPayChooserWithTheOptionsTheServerTurnedOn() throws Exception {
        PayEndpoints.paySwitch = "111";
        PushEndpoints.hold(PushItem.skipTargetType, 1700000000, "{\"period\":\"1\",\"targetActivity\":\""
                + SelectPayActivity.class.getName() + "\",\"msg\":{\"title\":\"VIP\"}}");
        ServiceController<SmtServService> service = Robolectric.buildService(SmtServService.class,
                new Intent("com.galtenor.kxqp.action.init")).create().startCommand(0, 1);
        try {
            AppRun.idle(200);
            service.withIntent(PushServiceTest.alarm(".action.RESET_TIME_ALARM")).startCommand(0, 2);
            service.withIntent(PushServiceTest.started(".action.SAVE_DB_OVER_ALARM")).startCommand(0, 3);
            NotificationManager notifications = AppRun.app().getSystemService(NotificationManager.class);
            AppRun.app().sendBroadcast(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                    .getSavedIntent());
            AppRun.idle(100);
            SelectPayActivity chooser = AppRun.<SelectPayActivity>follow(next(SelectPayActivity.class)).get();
            ListView list = chooser.findViewById(id("list"));
            assertTrue(AppRun.idleUntil(8000, () -> list.getAdapter().getCount() == 4)); // three options, the footer
            View option = list.getAdapter().getView(1, null, list);
            assertEquals(String.format(ResourceUtil.getString(chooser, "pay_jh"), ResourceUtil.getString(chooser,
                    "title_name")), ((TextView) option.findViewById(id("tv_title"))).getText().toString());
            option.findViewById(id("btn_open_up")).performClick();
            Activity bill = AppRun.follow(next(PhoneBillActivity.class)).get();
            assertEquals(ResourceUtil.getString(bill, "integrate_pay_title"),
                    ((TextView) bill.findViewById(id("title"))).getText().toString());
        } finally {
            PushServiceTest.forgetDatabase();
        }
    }

    /** Opens the in-game pay dialog for the clone as the engine does, answers it with Pay; returns the game's result. */
    private static Intent payInGame(String gameId, PlatService service) {
        ActivityController<PayDialogActivity> dialog = Robolectric.buildActivity(PayDialogActivity.class,
                new Intent().putExtra("gameid", gameId).putExtra("gamelib", CloneFixture.PKG)).setup();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getTitle().toString().startsWith(AppRun.app().getString(
                AppRun.app().getResources().getIdentifier("pay_dialog_title", "string", AppRun.app().getPackageName())) + "(6.00"));
        shadowOf(AppRun.app()).clearBroadcastIntents();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> dialog.get().isFinishing()));
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if (PlatService.consumeGemAction.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void theInGamePayDialogOfAPaidCloneAsksAndReportsTheStandInsAnswer() throws Exception {
        signedIn("13800000005", 1005);
        CloneFixture.installApp();
        VersionManager vm = VersionManager.getInstance();
        vm.init(AppRun.app());
        GameInfo entry = vm.findAppEntry(CloneFixture.PKG, 0);
        assertTrue(PlatformSdk.getInstance().makeAppCacheNew(AppRun.app(), entry.apkPath, false, 0, true));
        // the game's price (fen) as the server's game list gives it
        Map<String, String> price = new HashMap<String, String>();
        price.put("gprc", "600");
        vm.updateApp(null, CloneFixture.PKG, price, 0);
        String gameId = vm.findAppEntry(CloneFixture.PKG, 0).gameId;
        // the engine runs the game in its host activity and the system binds PlatService for the dialog
        Robolectric.buildActivity(PlatformGameActivity.class, new Intent().putExtra("extra.orig.package", CloneFixture.PKG)).create();
        PlatService service = Robolectric.buildService(PlatService.class).create().get();
        shadowOf(AppRun.app()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(AppRun.app(), PlatService.class), service.onBind(new Intent()));

        Intent unpaid = payInGame(gameId, service);
        assertNotNull(unpaid);
        assertEquals(3, unpaid.getIntExtra("state", -1));
        assertEquals(null, AppRun.app().getSharedPreferences("pay", Context.MODE_PRIVATE).getString(gameId, null));

        CarrierPay.setNextResult(0);
        Intent paid = payInGame(gameId, service);
        assertEquals(0, paid.getIntExtra("state", -1));
        assertEquals(paid.getStringExtra("clientId"),
                AppRun.app().getSharedPreferences("pay", Context.MODE_PRIVATE).getString(gameId, null));
    }
}
