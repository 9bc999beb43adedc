package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.android.airpush.PushServiceTest;
import com.galtenor.backend.AdEndpoints;
import com.galtenor.backend.Backend;
import com.galtenor.backend.SettingsEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.dualaid.Home;
import com.galtenor.dualaid.R;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ads.AdsFactory;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.CpuAd;
import com.galtenor.kxqp.ads.NativeAd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.CpuAdActivity;
import com.mibelor.maid.main.InformationCenterActivity;
import com.mibelor.maid.main.LoginActivity2;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The ad jobs, each from the screen a user reaches; the ad and news stand-ins never fill. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Before
    public void setUp() throws Exception {
        CloneFixture.reset();
        PrefsUtil.putSpBoolean(AppRun.app(), "permission_file", "privacy_dialog_choose_agree", true);
        shadowOf(AppRun.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        AppRun.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stopBackend();
        PushServiceTest.forgetDatabase();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void watchAdsForVipCountsTheTestsOwnAdClicksAndClaimsTheDays() throws Exception {
        PayJobsTest.signedIn("ann", 4321);
        // the message centre's official message whose target is the award page
        PushDbHelper.getInstance(AppRun.app()).writePushItem(new PushItem(1700000000, new JSONArray(
                "[{\"msg\":{\"title\":\"Free VIP\",\"content\":\"Watch ads\"},\"targetActivity\":\"3\"}]"),
                PushItem.officialActivityType));
        InformationCenterActivity centre = AppRun.<InformationCenterActivity>follow(Home.drawerRow("rl_notification_center")).get();
        final ListView messages = (ListView) centre.findViewById(ResourceUtil.getId(centre, "lv_info"));
        assertTrue(AppRun.idleUntil(3000, () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1));
        messages.layout(0, 0, 1080, 1920);
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        Intent open;
        while ((open = AppRun.nextActivity()) != null && !AdAwardActivity.class.getName().equals(open.getComponent().getClassName())) {
        }
        AdAwardActivity page = AppRun.<AdAwardActivity>follow(open).get();
        final TextView pending = page.findViewById(R.id.tv_pending_vip);
        assertTrue(AppRun.idleUntil(5000, () -> text(pending).equals("Watch 2 more ads to earn 1 day of VIP")));
        AppRun.idle(300);
        // the ad stand-in had no ad: nothing in the banner, the claim button off
        assertEquals(0, ((RelativeLayout) page.findViewById(R.id.iv_ad_banner)).getChildCount());
        page.findViewById(R.id.tv_get_vip).performClick();
        assertTrue(AppRun.idleUntil(2000, () -> "No VIP days to claim yet".equals(ShadowToast.getTextOfLatestToast())));

        // the test's own completion: the user watched (clicked) two ads
        for (int i = 0; i < 2; i++) {
            Thread.sleep(600);
            NativeAd.lastCallback.onAdclick(new Ads_TongjiData(17, 1));
            final int clicks = i + 1;
            assertTrue(AppRun.idleUntil(5000, () -> AdEndpoints.devices.values().iterator().next()[0] == clicks));
        }
        assertTrue(AppRun.idleUntil(5000, () -> text(pending).equals("You have VIP days ready to claim")));

        Thread.sleep(600);
        page.findViewById(R.id.tv_get_vip).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> "You got 1 day(s) of VIP".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("VIP days received: 1", text((TextView) page.findViewById(R.id.tv_received_vip)));
        // VIP itself is what the account server says: nothing granted it here
        assertFalse(VipManager.isVip(AppRun.app()));
    }

    private static AdAwardActivity openAwardPage() {
        return Robolectric.buildActivity(AdAwardActivity.class, new Intent(AppRun.app(), AdAwardActivity.class))
                .setup().get();
    }

    @Test
    public void awardPageRulesFailedStateClosesClicksPastTheDayLimitAreNotSentClaimNeedsSignIn() throws Exception {
        AppRun.stopBackend();
        final AdAwardActivity failed = openAwardPage();
        assertTrue(AppRun.idleUntil(5000, failed::isFinishing));

        AppRun.startBackend();
        AdEndpoints.todayLimit = 1;
        AdEndpoints.totalLimit = 1;
        AdAwardActivity page = openAwardPage();
        final TextView pending = page.findViewById(R.id.tv_pending_vip);
        assertTrue(AppRun.idleUntil(5000, () -> text(pending).startsWith("Watch 1 more")));
        for (int i = 0; i < 2; i++) {
            Thread.sleep(600);
            NativeAd.lastCallback.onAdclick(new Ads_TongjiData(17, 1));
            AppRun.idle(1500);
        }
        // the state, then one click: the second was past the day's limit
        assertEquals(2, Backend.callsTo("/adAward.php").size());
        assertEquals("You have VIP days ready to claim", text(pending));

        page.findViewById(R.id.tv_get_vip).performClick();
        Intent next;
        while ((next = AppRun.nextActivity()) != null && !LoginActivity2.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(2, Backend.callsTo("/adAward.php").size());
    }

    @Test
    public void theSplashStepBeforeACloneLaunchGetsNoAdAndLaunchesTheClone() throws Exception {
        // ads on: the server gives the clone-launch splash slot a source and no wait; the app's first start syncs it
        SettingsEndpoints.hold("adswitch", "sl_3con", 1);
        SettingsEndpoints.hold("adswitch", "sl_3codetime", 0);
        AppRun.launchAndSync();
        CloneFixture.installApp();
        CloneFixture.installLauncher();
        shadowOf(AppRun.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        VersionManager vm = VersionManager.getInstance();
        vm.init(AppRun.app());
        assertTrue(PlatformSdk.getInstance().makeAppCacheNew(AppRun.app(),
                vm.findAppEntry(CloneFixture.PKG, 0).apkPath, false, 0, true));
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(Robolectric.setupActivity(Activity.class));
        grid.showAddShortcutDialog(InitialData.getInstance(AppRun.app()).getAppsForUid(-1, 0).get(0), false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Intent shortcut = null;
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        }
        // the splash was shown an hour ago
        AppRun.app().getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS).edit()
                .putLong("lasttime", System.currentTimeMillis() - 3600 * 1000L).commit();

        ShadowDialog.reset();
        AppRun.follow(new Intent(shortcut));
        assertTrue(AppRun.idleUntil(8000, () -> PluginManager.getInstance().getRunningTasks(0, 1).size() == 1));
        // the launch window of the splash step is up until it times out
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertTrue(window.findViewById(R.id.rippleView) != null);
        ShadowLooper.idleMainLooper(101, TimeUnit.SECONDS);
        assertFalse(window.isShowing());
        Intent launch;
        while ((launch = AppRun.nextActivity()) != null && !CloneFixture.PKG.equals(launch.getComponent().getPackageName())) {
        }
        assertEquals(CloneFixture.PKG + ".Main", launch.getComponent().getClassName());
    }

    @Test
    public void aContentAdChannelShowsOnTheHomeAndOpensItsPageInTheWebView() throws Exception {
        // the server's content-ad slot: a source and one channel (bit 0), named Funny
        SettingsEndpoints.hold("adswitch", "cl_1con", 5);
        SettingsEndpoints.hold("adswitch", "cl_1ch", 1);
        SettingsEndpoints.hold("adswitch", "cl_1title", "Funny");
        // the home's content ads wait out a new user's first days: the app's clock of them started four days ago
        AppRun.app().getSharedPreferences("hello", Context.MODE_MULTI_PROCESS).edit()
                .putLong("show_private_time", System.currentTimeMillis() - 4 * 86400000L).commit();
        CpuAd.lastCallback = null;
        MainActivity home = startHome();
        assertTrue(AppRun.idleUntil(8000, () -> CpuAd.lastCallback != null));
        // the content network's answer: the channel's page
        CpuAd.last.url = "https://cdn.example/cpu/funny.html";
        CpuAd.lastCallback.onAdLoaded(null, new Ads_TongjiData(5, 1));
        AppRun.idle(500);
        // the channel's cell on the home grid
        GridView grid = home.findViewById(ResourceUtil.getId(home, "gv_useapp"));
        View cell = null;
        for (int i = 0; cell == null && i < grid.getAdapter().getCount(); i++) {
            View view = grid.getAdapter().getView(i, null, grid);
            ArrayList<View> titles = new ArrayList<View>();
            view.findViewsWithText(titles, "Funny", View.FIND_VIEWS_WITH_TEXT);
            cell = titles.isEmpty() ? null : view;
        }
        assertNotNull(cell);
        Thread.sleep(600);
        cell.performClick();

        Intent open;
        while ((open = AppRun.nextActivity()) != null && !"show_cpuad".equals(open.getAction())) {
        }
        ResolveInfo host = AppRun.app().getPackageManager().resolveActivity(open, 0);
        CpuAdActivity page = Robolectric.buildActivity(CpuAdActivity.class,
                new Intent(open).setClassName(AppRun.app(), host.activityInfo.name)).setup().get();
        AppRun.idle(200);
        assertEquals("Funny", page.getTitle().toString());
        WebView web = (WebView) ((ViewGroup) page.findViewById(ResourceUtil.getId(page, "webViewContainer"))).getChildAt(0);
        assertEquals("https://cdn.example/cpu/funny.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The app's first start from the launcher to the home screen, the sync it starts done (the home's guide seen). */
    private static MainActivity startHome() {
        AppRun.app().getSharedPreferences("use_guide", Context.MODE_PRIVATE).edit().putBoolean("has_entered", true).commit();
        AppRun.launchAndSync();
        return followToHome();
    }

    /** Follows the started screens up to the home, which it starts. */
    private static MainActivity followToHome() {
        Intent main;
        while ((main = AppRun.nextActivity()) != null && !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
        }
        return AppRun.<MainActivity>follow(main).get();
    }

    /** A later start from the launcher to the home (consent given, first run done), after the first start's sync. */
    private static MainActivity startHomeAgain() {
        AppRun.launchAndSync();
        while (AppRun.nextActivity() != null) {
            // the first start's screens
        }
        AppRun.app().getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("gameCenterFirstStart", false).commit();
        AppRun.app().getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).edit()
                .putInt("ptype", GameUtilBuild.getPlatformType()).commit();
        AppRun.launch();
        AppRun.idle(500);
        return followToHome();
    }

    @Test
    public void theHomeScreenAsksEveryAdSlotAndShowsItselfWithoutAds() throws Exception {
        // the server's ad settings: splash (due), one banner and the content-ad icon, each with a source (the icon
        // list waits out a new user's first days)
        SettingsEndpoints.hold("adswitch", "sl_1con", 1);
        SettingsEndpoints.hold("adswitch", "sl_1time", 1);
        SettingsEndpoints.hold("adswitch", "b_total", 1);
        SettingsEndpoints.hold("adswitch", "bl_1con", 1);
        SettingsEndpoints.hold("adswitch", "cl_1con", 5);
        AppRun.app().getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS).edit()
                .putLong("lasttime", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
        AdsFactory.made.clear();
        MainActivity home = startHomeAgain();
        View splash = home.findViewById(R.id.rsplash);
        assertTrue(AppRun.idleUntil(8000, () -> splash.getVisibility() == View.GONE));
        AppRun.idle(500);
        // splash 4, banner 1, content ad 5: each asked, none filled
        assertTrue(AdsFactory.made.toString(), AdsFactory.made.containsAll(Arrays.asList(4, 1, 5)));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.adsRl)).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.full_layout).getVisibility());
    }

    @Test
    public void theNewsChannelShowsTheEmptyFeedsPlaceholder() throws Exception {
        // the server's channel list: one channel of the news SDK's own feed (plat 2)
        SettingsEndpoints.channels.add(new JSONObject().put("id", 7).put("plat", 2).put("name", "Hot"));
        try {
            MainActivity home = startHome();
            AppRun.idle(2000);
            ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(ResourceUtil.getId(home, "main_channel_tabs"))).getChildAt(0);
            assertEquals("Hot", ((TextView) tabs.getChildAt(0)).getText().toString());
            ListView page = (ListView) home.findViewById(ResourceUtil.getId(home, "lv_info"));
            assertEquals(View.VISIBLE, page.getVisibility());
            // the feed had nothing: the one placeholder row and the "nothing new" footer
            assertEquals(1, page.getAdapter().getCount() - page.getFooterViewsCount());
            TextView footer = (TextView) home.findViewById(ResourceUtil.getId(home, "tv_lastitem"));
            assertEquals("Nothing new here yet, tap to try again", footer.getText().toString());
        } finally {
            MainFragment.gameList.clear();
        }
    }
}
