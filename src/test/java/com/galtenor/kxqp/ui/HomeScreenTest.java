package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.dualaid.AppRun;
import com.galtenor.dualaid.Home;
import com.galtenor.dualaid.Screens;
import com.galtenor.backend.UpdateEndpoints;
import com.galtenor.dualaid.R;
import com.galtenor.kxqp.SmtServService;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.AddAppActivity;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.FaqActivity;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.MoreSettingActivity;
import com.mibelor.maid.main.UserCenterActivity;
import com.mibelor.maid.main.UniversalActivity;
import com.mibelor.maid.main.VipPayActivity;
import com.mibelor.maid.main.XorCodec;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.PrefsStore;
import com.mibelor.maid.main.TaskManagerActivity;
import com.mibelor.maid.main.model.GridItemView;
import com.mibelor.maid.main.model.ResourceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, from the app's start: HelloActivity, its consent, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeScreenTest {
    private static final String CHAT = "com.example.chat";

    @Before
    public void setUp() throws Exception {
        reset();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
        GlobalConfig.displayStyle = -1;
    }

    /** Forgets what the app's singletons kept from an earlier test (Robolectric keeps static state). */
    private static void reset() throws Exception {
        AppRun.forgetSingletons();
        ApkInfoHelper.pluginLoaded = false;
        GlobalConfig.displayStyle = -1;
        MainActivity.deleteMode = false;
        Field lastClick = Class.forName("com.mibelor.maid.main.ClickGuard").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /** An app installed on the device, with a launcher activity (the tiny real APK of the clone tests). */
    private static void installApp(String pkg, String label) throws Exception {
        File apk = new File(AppRun.app().getFilesDir(), pkg + ".apk");
        Files.copy(HomeScreenTest.class.getResourceAsStream("/com/mibelor/maid/chat.apk"), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 7;
        pi.versionName = "1.7";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = apk.getPath();
        shadowOf(AppRun.app().getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Starts the app from the launcher: HelloActivity, the privacy consent, the engine start it asks
     * SmtServService for, then the home screen it opens. clone: apps already in the space by then.
     */
    private static MainActivity start(String... clones) throws Exception {
        AppRun.roomyStorage();
        AppRun.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_continue).performClick();
        AppRun.idle(300);
        Intent main = AppRun.nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        for (Intent service : shadowOf(AppRun.app()).getAllStartedServices()) {
            if ("com.galtenor.kxqp.action.init".equals(service.getAction())) {
                Robolectric.buildService(SmtServService.class, service).create().startCommand(0, 1);
            }
        }
        assertTrue(AppRun.idleUntil(5000, () -> ApkInfoHelper.isPluginLoaded()));
        for (String pkg : clones) {
            VersionManager vm = VersionManager.getInstance();
            vm.init(AppRun.app());
            String apk = vm.getGameRecord(pkg, 0).apkPath;
            assertTrue(PlatformSdk.getInstance().makeAppCacheNew(AppRun.app(), apk, false, 0, true));
        }
        MainActivity home = AppRun.<MainActivity>follow(main).get();
        AppRun.idle(1000);
        return home;
    }

    private static GridView grid(MainActivity home) {
        return (GridView) home.findViewById(R.id.gv_useapp);
    }

    private static View view(MainActivity home, String name) {
        return home.findViewById(home.getResources().getIdentifier(name, "id", home.getPackageName()));
    }

    private static String tileName(View tile) {
        return ((TextView) tile.findViewById(R.id.item_app_name)).getText().toString();
    }

    @Test
    public void homeShowsTheClonedAppsAndTheAddButton() throws Exception {
        installApp(CHAT, "Chat");
        installApp("com.tencent.mm", "WeChat");
        AppRun.app().getSharedPreferences("use_guide", Context.MODE_PRIVATE).edit().putBoolean("has_entered", true).commit();
        MainActivity home = start(CHAT);
        AppRun.screenshot(home, "home");
        assertEquals("Chat", tileName(grid(home).getChildAt(0)));
        assertEquals("WeChat", tileName(grid(home).getChildAt(1))); // recommended, not cloned yet
        assertEquals(View.VISIBLE, home.findViewById(R.id.m_add).getVisibility());
    }

    @Test
    public void addButtonImportsTheChosenApp() throws Exception {
        installApp(CHAT, "Chat");
        MainActivity home = start();
        home.findViewById(R.id.m_add).performClick();
        Intent picker = AppRun.nextActivity();
        assertEquals(AddAppActivity.class.getName(), picker.getComponent().getClassName());
        AddAppActivity add = AppRun.<AddAppActivity>follow(picker).get();
        AppRun.idle(500);
        ListView list = (ListView) add.findViewById(R.id.add_game_lv);
        list.performItemClick(null, 0, 0);
        assertTrue(AppRun.idleUntil(5000, () -> grid(home).getChildCount() > 0 && "Chat".equals(tileName(grid(home).getChildAt(0)))));
    }

    /** The picker from the home's add button: picks the first app it lists. */
    private static void pickFirstApp(MainActivity home) {
        AppRun.idle(600); // the home drops a second tap within half a second
        home.findViewById(R.id.m_add).performClick();
        AddAppActivity add = AppRun.<AddAppActivity>follow(AppRun.nextActivity()).get();
        AppRun.idle(500);
        ((ListView) add.findViewById(R.id.add_game_lv)).performItemClick(null, 0, 0);
    }

    /** The other spaces' grids below the main grid. */
    private static ViewGroup otherSpaces(MainActivity home) {
        return (ViewGroup) view(home, "other_space_grids");
    }

    @Test
    public void pickingAClonedAppAgainClonesItIntoASecondAndThirdSpaceWhichTheHomeShowsAlsoAfterARestart() throws Exception {
        installApp(CHAT, "Chat");
        MainActivity home = start(CHAT);
        for (final int uid : new int[]{1, 2}) {
            pickFirstApp(home);
            assertTrue(AppRun.idleUntil(5000, () -> PluginManager.getInstance().getPackageInfo(uid, CHAT, 0) != null
                    && otherSpaces(home).getChildCount() == uid));
        }
        assertEquals(2, PlatformSdk.getMaxUid(AppRun.app()));

        reset();
        MainActivity again = start();
        ViewGroup spaces = otherSpaces(again);
        assertEquals(2, spaces.getChildCount());
        for (int i = 0; i < 2; i++) {
            GridItemView space = (GridItemView) spaces.getChildAt(i);
            assertEquals(i + 1, space.getUid());
            assertEquals("Chat", space.getList().get(0).getAppName());
        }
        // the three grids (spaces 0, 1 and 2) each show a whole tile, scrolled into view if need be
        AppRun.screenshot(again, "home-spaces");
        for (View space : new View[]{grid(again), spaces.getChildAt(0), spaces.getChildAt(1)}) {
            View tile = ((ViewGroup) space).getChildAt(0);
            tile.requestRectangleOnScreen(new Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
            AppRun.idle(100);
            Rect shown = new Rect();
            assertTrue(tile.getGlobalVisibleRect(shown) && shown.height() == tile.getHeight() && shown.height() > 0);
        }
        grid(again).getChildAt(0).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> PluginManager.getInstance().getRunningTasks(0, 1).size() == 1));
    }

    @Test
    public void aFurtherSpacesTileAsksForConsentThenMeetsTheGateOfAnUnpaidUser() throws Exception {
        installApp(CHAT, "Chat");
        MainActivity home = start(CHAT);
        pickFirstApp(home);
        assertTrue(AppRun.idleUntil(5000, () -> otherSpaces(home).getChildCount() == 1));
        AppRun.idle(2000);
        while (AppRun.nextActivity() != null) {
        }
        ((GridItemView) otherSpaces(home).getChildAt(0)).performItemClick(null, 0, 0);
        Intent launch = AppRun.nextActivity();
        assertEquals(ShortcutActivity.class.getName(), launch.getComponent().getClassName());
        ShadowDialog.reset();
        AppRun.follow(launch);
        assertTrue(AppRun.idleUntil(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_continue) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_continue).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null));
        assertEquals(ResourceUtil.getString(AppRun.app(), "add_dialog_sure"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_right)).getText().toString());
        assertEquals(0, PluginManager.getInstance().getRunningTasks(1, 1).size());
    }

    @Test
    public void tapLaunchesTheCloneAndLongPressDeletesItFromTheSpace() throws Exception {
        installApp(CHAT, "Chat");
        MainActivity home = start(CHAT);
        View tile = grid(home).getChildAt(0);
        tile.performClick();
        assertTrue(AppRun.idleUntil(5000, () -> PluginManager.getInstance().getRunningTasks(0, 1).size() == 1));
        Intent launch;
        while ((launch = AppRun.nextActivity()) != null && !CHAT.equals(launch.getPackage())) {
        }
        assertEquals(CHAT + ".Main", launch.getComponent().getClassName());

        AppRun.idle(600);
        tile.performLongClick();
        PopupWindow menu = AppShortcutGridAdapter.mPopupWindow;
        ((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> grid(home).getChildCount() == 0));
        assertNull(PluginManager.getInstance().getPackageInfo(0, CHAT, 0));
    }

    @Test
    public void recommendedTileAddsItsApp() throws Exception {
        installApp("com.tencent.mm", "WeChat");
        MainActivity home = start();
        View tile = grid(home).getChildAt(0);
        assertEquals("WeChat", tileName(tile));
        tile.performClick();
        assertTrue(AppRun.idleUntil(5000, () -> VersionManager.getInstance().existsInAppList("com.tencent.mm", -1, 0, 0)));
        AppRun.idle(2000);
        assertEquals(1, grid(home).getChildCount());
        assertEquals("WeChat", tileName(grid(home).getChildAt(0)));
        assertNotNull(PluginManager.getInstance().getPackageInfo(0, "com.tencent.mm", 0));
    }

    @Test
    public void longPressOnARecommendationEntersDeleteModeWhereATapDropsItAndBackLeaves() throws Exception {
        installApp("com.tencent.mm", "WeChat");
        MainActivity home = start();
        View tile = grid(home).getChildAt(0);
        tile.performLongClick();
        assertTrue(MainActivity.deleteMode);
        AppRun.idle(600);
        grid(home).getChildAt(0).performClick();
        AppRun.idle(300);
        assertEquals(0, grid(home).getChildCount());
        assertEquals("com.tencent.mm", AppRun.app().getSharedPreferences("deleRomm", 0).getString("delepak", ""));
        home.onBackPressed();
        AppRun.idle(300);
        assertFalse(MainActivity.deleteMode);
        assertFalse(home.isFinishing());
    }

    @Test
    public void tileOffersADesktopShortcut() throws Exception {
        installApp(CHAT, "Chat");
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(launcher, home);
        MainActivity main = start(CHAT);
        grid(main).getChildAt(0).performLongClick();
        ((ViewGroup) AppShortcutGridAdapter.mPopupWindow.getContentView()).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add a desktop shortcut for Chat?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void firstUseGuideAndDayCounter() throws Exception {
        installApp("com.tencent.mm", "WeChat");
        AppRun.app().getSharedPreferences("extractInfo", Context.MODE_PRIVATE).edit()
                .putLong("firstStartTime", System.currentTimeMillis() - 3 * 86400000L - 3600000L).commit();
        MainActivity home = start();
        assertEquals("Day 3 with Dual Space", ((TextView) view(home, "tv_day_lasting")).getText().toString());
        View guide = home.findViewById(R.id.guide_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(AppRun.app().getSharedPreferences("use_guide", Context.MODE_PRIVATE).getBoolean("has_entered", false));
    }

    @Test
    public void drawerAndMenusOpenTheOtherScreens() throws Exception {
        MainActivity home = start();
        home.findViewById(R.id.m_menu).performClick();
        for (int i = 0; i < 10; i++) { // the drawer slides in as frames are drawn
            AppRun.idle(50);
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
        }
        AppRun.screenshot(home, "drawer");
        assertTrue(((DrawerLayout) home.findViewById(R.id.main_drawerlayout)).isDrawerOpen(Gravity.START));
        home.findViewById(R.id.rl_more_settings).performClick();
        assertEquals(MoreSettingActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
        AppRun.idle(600);
        home.findViewById(R.id.iv_icon).performClick();
        assertEquals(UserCenterActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
        AppRun.idle(600);
        home.findViewById(R.id.ll_main_vip).performClick();
        assertEquals(VipPayActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
    }

    @Test
    public void universalActivityStopsAtItsHiddenTimeToken() throws Exception {
        installApp(CHAT, "Chat");
        start(CHAT);
        // what InstallPluginActivity sends; the token is XorCodec's, whose key the code leaves empty
        Intent plugin = new Intent().setClassName(AppRun.app(), "com.galtenor.kxqp.ui.UniversalActivity")
                .putExtra("sjc", XorCodec.encodeXor("" + System.currentTimeMillis())).putExtra("glib", CHAT)
                .putExtra("uid", 0).putExtra("type", 1).putExtra("pg", 1).putExtra("svip", 0);
        ResolveInfo target = AppRun.app().getPackageManager().resolveActivity(plugin, 0);
        assertEquals(UniversalActivity.class.getName(), target.activityInfo.targetActivity);
        UniversalActivity universal = Robolectric.buildActivity(UniversalActivity.class, plugin).setup().get();
        assertTrue(universal.isFinishing());
        AppRun.idle(500);
        assertEquals(0, PluginManager.getInstance().getRunningTasks(0, 1).size());
    }

    @Test
    public void settingsMenuOfTheTrialStyleOpensItsScreens() throws Exception {
        AppRun.app().getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                .putInt("defDisplayStyle", 9).commit();
        MainActivity home = start();
        assertEquals(View.GONE, home.findViewById(R.id.iv_icon).getVisibility());
        assertEquals("More", ((TextView) home.findViewById(R.id.ib_menuorcontent)).getText().toString()); // the drawer's reads MENU
        home.findViewById(R.id.ib_menuorcontent).performClick();
        View menu = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
        AppRun.idle(600);
        ((View) menu.findViewById(menu.getResources().getIdentifier("leftmenu_about", "id", home.getPackageName())).getParent()).performClick();
        assertEquals("show_about", AppRun.nextActivity().getAction());
        AppRun.idle(600);
        home.findViewById(R.id.ib_menuorcontent).performClick();
        menu = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
        AppRun.idle(600);
        ((View) menu.findViewById(menu.getResources().getIdentifier("leftmenu_helpcontent", "id", home.getPackageName())).getParent()).performClick();
        assertEquals(FaqActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
        AppRun.idle(600);
        home.findViewById(R.id.ib_menuorcontent).performClick();
        menu = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
        AppRun.idle(600);
        ((View) menu.findViewById(R.id.leftmenu_TaskManager).getParent()).performClick();
        assertTrue(Screens.open(AppRun.nextActivity()) instanceof TaskManagerActivity); // action show_taskmanager
    }

    @Test
    public void searchOpensTheGameCentreWhichAddsAnAppOfThePhone() throws Exception {
        installApp("com.tencent.mm", "WeChat");
        MainActivity home = start();
        home.findViewById(R.id.m_search).performClick();
        Activity centre = Screens.open(AppRun.nextActivity());
        LinearLayout list = Screens.view(centre, "game_center_list");
        assertTrue(AppRun.idleUntil(5000, () -> list.getChildCount() == 1));
        assertEquals("WeChat", ((TextView) list.getChildAt(0)).getText().toString());
        AppRun.idle(600); // a tap within half a second of the last one is dropped
        list.getChildAt(0).performClick();
        assertTrue(centre.isFinishing());
        assertTrue(AppRun.idleUntil(5000, () -> VersionManager.getInstance().existsInAppList("com.tencent.mm", -1, 0, 0)));
        AppRun.idle(2000); // the home ends its import animation
        assertNotNull(PluginManager.getInstance().getPackageInfo(0, "com.tencent.mm", 0));
    }

    @Test
    public void drawerStorageListsTheRunningClonesAndEndsThem() throws Exception {
        installApp(CHAT, "Chat");
        MainActivity home = start(CHAT);
        grid(home).getChildAt(0).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> PluginManager.getInstance().getRunningTasks(0, 1).size() == 1));
        while (AppRun.nextActivity() != null) { // the clone's own screen
        }
        AppRun.idle(600);
        Activity tasks = Screens.open(Home.drawerRow(home, "rl_task_manager"));
        ViewGroup row = (ViewGroup) Screens.<LinearLayout>view(tasks, "task_list").getChildAt(0);
        assertEquals("Chat", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(1).performClick();
        assertEquals(0, PluginManager.getInstance().getRunningTasks(0, 1).size());
        assertEquals(View.VISIBLE, Screens.view(tasks, "task_empty").getVisibility());
    }

    @Test
    public void drawerRepairAndSpeedUpShowTheirResult() throws Exception {
        installApp(CHAT, "Chat");
        MainActivity home = start(CHAT);
        Home.drawerRow(home, "rl_one_key_repair");
        assertTrue(AppRun.idleUntil(5000, () -> "All apps repaired".equals(ShadowToast.getTextOfLatestToast())));
        AppRun.idle(600);
        Home.drawerRow(home, "rl_onekey_speed");
        assertTrue(AppRun.idleUntil(5000, () -> "Speed-up done".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(PluginManager.getInstance().getPackageInfo(0, CHAT, 0)); // the engine's cleaner keeps every clone
    }

    @Test
    public void selfUpdateCheckOffersTheServersNewerVersion() throws Exception {
        AppRun.startBackend();
        UpdateEndpoints.holdVersion(2, "2.0", "3", "Faster", new byte[1000]);
        start();
        assertTrue(AppRun.idleUntil(5000, () -> PrefsStore.getInstance(AppRun.app()).getBoolean("isNewVersion", false)));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals("2.0", PrefsStore.getInstance(AppRun.app()).getString("mVerName", ""));
    }

    /** An offline game the server offered: in the main list with adt "0", first shown minutesAgo, for 30 minutes. */
    private static void offerGame(String pkg, String gid, long minutesAgo) throws Exception {
        File apk = new File(AppRun.app().getFilesDir(), pkg + ".apk");
        apk.createNewFile();
        VersionManager vm = VersionManager.getInstance();
        vm.init(AppRun.app());
        Map<String, String> offered = new HashMap<String, String>();
        offered.put("gtype", "1");
        offered.put("adt", "0");
        offered.put("dstatus", "5");
        offered.put("getime", "30");
        offered.put("savepath", apk.getPath());
        vm.addRecord(gid, pkg, offered, 0);
        AppRun.app().getSharedPreferences("playTime", Context.MODE_PRIVATE).edit()
                .putLong(pkg + "_qtime", System.currentTimeMillis() - minutesAgo * 60000L).commit();
    }

    @Test
    public void offlineGamesLeaveWhenTheirTimeIsOverOrTheRealAppIsInstalled() throws Exception {
        offerGame("com.example.over", "5001", 31);
        offerGame("com.example.open", "5002", 10);
        offerGame("com.example.real", "5003", 10);
        installApp("com.example.real", "Real");
        start();
        VersionManager vm = VersionManager.getInstance();
        assertTrue(AppRun.idleUntil(3000, () -> !vm.existsInAppList("com.example.over", -1, 0, 0)
                && !vm.existsInAppList("com.example.real", -1, 0, 0)));
        assertTrue(vm.existsInAppList("com.example.open", -1, 0, 0));
    }
}
