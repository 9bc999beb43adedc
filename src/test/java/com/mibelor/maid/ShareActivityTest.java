package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.backend.ShareEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.WXShare;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mibelor.maid.main.ClickGuard;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ShareUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private static final String WX = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private ActivityController<ShareActivity> controller;
    private GridView grid;
    private MainActivity home;

    @Before
    public void installWeChatAndQq() throws Exception {
        CloneFixture.reset();
        forgetCachedAnswers();
        set(ClickGuard.class, "lastClickTime", 0L);
        install(WX, "com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        install(QQ, "com.tencent.mobileqq.activity.JumpActivity");
    }

    /** VipManager and PayUtil keep their last answers (and PayUtil its prefs): no test may see another's. */
    @After
    public void forgetCachedAnswers() throws Exception {
        set(VipManager.class, "lastCheckTime", 0L);
        set(PayUtil.class, "lastCheckTime", 0L);
        set(PayUtil.class, "lastPayCheckTime", 0L);
        set(PayUtil.class, "prefs", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // WeChat and QQ as installed apps: their share activities take ACTION_SEND of images and text.
    private static void install(String pkg, String... activities) throws Exception {
        ShadowPackageManager pm = shadowOf(AppRun.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        for (String name : activities) {
            ComponentName component = new ComponentName(pkg, name);
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /** Opens the share screen with the intent its caller builds and returns the labels of the chooser grid. */
    private List<String> open(Intent intent) {
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        AppRun.idle(300);
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        grid = (GridView) popup.getContentView().findViewById(id("gv_share_center"));
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) item(i).findViewById(id("share_item_app_name"))).getText().toString());
        }
        return labels;
    }

    private View item(int position) {
        ListAdapter adapter = grid.getAdapter();
        return adapter.getView(position, null, grid);
    }

    /** Taps a grid item; when the screen asks for storage, the user allows it. Returns the intent started. */
    private Intent pick(int position) {
        item(position).performClick();
        ShadowActivity shadow = shadowOf((Activity) controller.get());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent next = AppRun.nextActivity();
        if (request != null) {
            AppRun.nextActivity(); // the system's permission dialog, started before
        }
        return next;
    }

    private static int id(String name) {
        Context c = AppRun.app();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The intent the home screen's share button (m_share) starts; the home is reached from the app's start once. */
    private Intent menuIntent() throws Exception {
        if (home == null) {
            AppRun.roomyStorage();
            AppRun.launch();
            ShadowDialog.getLatestDialog().findViewById(id("btn_agree_continue")).performClick();
            AppRun.idle(300);
            home = AppRun.<MainActivity>follow(AppRun.nextActivity()).get();
            while (AppRun.nextActivity() != null) {
                // screens the start opened on the way
            }
        }
        AppRun.idle(600); // the home screen takes no second tap within half a second
        home.findViewById(id("m_share")).performClick();
        Intent intent = AppRun.nextActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** ShareActivity as its other callers start it (by class, with their extras). */
    private static Intent byClass() {
        return new Intent(AppRun.app(), ShareActivity.class);
    }

    @Test
    public void menuShareSendsToThePickedAppOrTheSystemChooser() throws Exception {
        // UserCenter and HomeAdManager start the same screen by its alias name
        assertEquals(ShareActivity.class.getName(), AppRun.app().getPackageManager().getActivityInfo(
                new ComponentName(AppRun.app(), "com.mibelor.maid.iis68rt22gsut"), 0).targetActivity);
        List<String> labels = open(menuIntent());
        assertEquals(Arrays.asList("WeChat friend", "WeChat moments", "QQ", "More"), labels);

        Intent sent = pick(1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(new ComponentName(WX, "com.tencent.mm.ui.tools.ShareToTimeLineUI"), sent.getComponent());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().endsWith("game_res/3rd/icon/share1.jpg"));
        assertTrue(controller.get().isFinishing());

        open(menuIntent());
        sent = pick(2);
        assertEquals(new ComponentName(QQ, "com.tencent.mobileqq.activity.JumpActivity"), sent.getComponent());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.share.example"));

        open(menuIntent());
        sent = pick(3);
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(null, inner.getComponent());
    }

    @Test
    public void shareIntoACloneGoesThroughTheEngineOnlyForVip() throws Exception {
        // WeChat cloned into space 1 (engine user 1 and the space's app list)
        PluginManager.getInstance().attach(AppRun.app());
        int uid = PluginManager.getInstance().createUser();
        assertEquals(1, PluginManager.getInstance().installApp(uid, WX, 0x80000000));
        VersionManager.getInstance().setContext(AppRun.app());
        VersionManager.getInstance().addRecord("1001", WX, new HashMap<String, String>(), uid);

        assertEquals(4, open(menuIntent()).size());
        // the home screen offers the WeChat clone in the system share sheet (MainFragment.shareApps enables its alias)
        assertTrue(AppRun.idleUntil(8000, () -> PackageManager.COMPONENT_ENABLED_STATE_ENABLED == AppRun.app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(AppRun.app(), "com.mibelor.maid.icg52ewf.qpc26qk31ghbn"))));
        assertEquals(0, cloneItems());
        controller.get().finish();

        SharedPreferences user = AppRun.app().getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserInfoPrefs.getInstance().putEncryptedBoolean(user, UserPrefKeys.KEY_LOGIN_FLAG, true);
        UserInfoPrefs.getInstance().setVipLevel(AppRun.app(), 1);
        forgetCachedAnswers(); // the user signed in after VipManager's last answer
        assertEquals(6, open(menuIntent()).size());
        assertEquals(2, cloneItems());

        Intent sent = pick(4);
        assertEquals(new ComponentName(WX, "com.tencent.mm.ui.tools.ShareToTimeLineUI"), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        assertEquals(WX, PluginManager.getInstance().getRunningTasks(uid, 1).get(0).topActivity.getPackageName());
    }

    /** Grid items marked as a clone (the front mark shows for uid >= 0). */
    private int cloneItems() {
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (item(i).findViewById(id("share_item_front")).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readEncourageShareWritesTheQrCodeImageAndSendsIt() throws Exception {
        VersionManager.getInstance().setContext(AppRun.app());
        File file = new File(VersionManager.getInstance().getPlatformId() + "game_res/3rd/icon/read_encourage.jpg");
        file.getParentFile().mkdirs(); // the icon folder the first start fills (HelloActivity caches app icons there)
        // AliWebViewActivity's page calls toShareUI(url)
        Intent intent = byClass().putExtra("from", "read_encourage").putExtra("content", "https://h5.example/read");
        assertEquals(Arrays.asList("WeChat friend", "WeChat moments"), open(intent));

        Intent sent = pick(1);
        assertEquals(new ComponentName(WX, "com.tencent.mm.ui.tools.ShareToTimeLineUI"), sent.getComponent());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().endsWith("game_res/3rd/icon/read_encourage.jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith("https://h5.example/read?rid="));
    }

    @Test
    public void inviteShareCarriesTheCodeTheServerGives() throws Exception {
        AppRun.startBackend();
        try {
            // SharePrizeActivity's share button
            open(byClass().putExtra("from", "client_share"));
            assertTrue(AppRun.idleUntil(5000, () -> ShareUtil.getInstance().getShareCode(AppRun.app()) != null));
            AppRun.idle(200);
            String code = ShareEndpoints.codes.values().iterator().next();
            assertEquals(code, ShareUtil.getInstance().getShareCode(AppRun.app()));
            Intent sent = pick(2);
            assertEquals(QQ, sent.getComponent().getPackageName());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(" " + code + ": https://www.share.example"));
        } finally {
            AppRun.stopBackend();
        }
    }

    @Test
    public void withTheWeChatPayPluginWeChatPicksGoThroughTheWeChatSdk() throws Exception {
        // a launchable WeChat makes the WeChat pay plugin (PayType WX) available
        ShadowPackageManager pm = shadowOf(AppRun.app().getPackageManager());
        ComponentName launcher = new ComponentName(WX, "com.tencent.mm.ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);

        open(byClass());
        assertEquals(null, pick(1));
        assertEquals("FRIENDSCIRCLE|https://www.share.example", WXShare.getLastShare());
    }
}
