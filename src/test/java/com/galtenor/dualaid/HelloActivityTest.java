package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galtenor.backend.Backend;
import com.galtenor.backend.StartEndpoints;
import com.galtenor.kxqp.SmtServService;
import com.mibelor.maid.core.AliWebViewActivity;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.PrefsUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
    @Before
    public void setUp() throws Exception {
        GlobalConfig.displayStyle = -1;
        AppRun.startBackend();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    private static void setStyle(int style) {
        AppRun.app().getSharedPreferences("global_config", Context.MODE_MULTI_PROCESS).edit()
                .putInt("defDisplayStyle", style).commit();
    }

    private static Intent startedService(String action) {
        for (Intent service : shadowOf(AppRun.app()).getAllStartedServices()) {
            if (action.equals(service.getAction())) {
                return service;
            }
        }
        return null;
    }

    @Test
    public void disagreeAlsoGoesOn() {
        setStyle(145);
        AppRun.roomyStorage();
        Activity hello = AppRun.launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        View disagree = privacy.findViewById(R.id.btn_disagree);
        assertEquals(View.VISIBLE, disagree.getVisibility());
        disagree.performClick();
        assertFalse(privacy.isShowing());
        assertTrue(hello.isFinishing());
        Intent main = AppRun.nextActivity();
        assertEquals("com.galtenor.kxqp.ui.MainActivity", main.getComponent().getClassName());
        assertEquals(145, main.getIntExtra("defDisplayStyle", -1));
    }

    @Test
    public void privacyLinksOpenTheWebScreen() {
        AppRun.roomyStorage();
        AppRun.launch();
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.privacy_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        Set<String> pages = new HashSet<String>();
        for (ClickableSpan link : links) {
            link.onClick(text);
            Intent web = AppRun.nextActivity();
            pages.add(web.getStringExtra("click_url"));
            ResolveInfo target = AppRun.app().getPackageManager().resolveActivity(web, 0);
            assertEquals(AliWebViewActivity.class.getName(), target.activityInfo.name);
        }
        assertEquals(new HashSet<String>(Arrays.asList("http://www.portal-four.example/privacy/",
                "http://www.portal-four.example/agreement")), pages);
    }

    @Test
    public void firstRunReportReachesBackendAndItsOfferGoesToSmtServService() throws Exception {
        setStyle(58); // group C1: the styles whose users report at start
        StartEndpoints.multiOffer = new JSONObject().put("pkgname", "org.example.engine").put("vc", "7")
                .put("vn", "1.7").put("fsize", "1024").put("download", "https://cdn.example/engine.apk")
                .put("amd5", "abc123").put("flag", "1").put("count", "3").put("deeplink", "").toString();
        AppRun.roomyStorage();
        AppRun.launch();
        assertTrue(AppRun.idleUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return startedService("com.galtenor.dualaid.action.set.value.about.multi") != null;
            }
        }));
        JSONObject report = new JSONObject(StartEndpoints.lastDeviceInfo);
        assertEquals("com.galtenor.dualaid", report.getString("pkg"));
        assertEquals("api.example", Backend.callsTo("/boundPkg.php").get(0).host);

        Intent offer = startedService("com.galtenor.dualaid.action.set.value.about.multi");
        assertEquals("https://cdn.example/engine.apk", offer.getStringExtra("durl"));
        Robolectric.buildService(SmtServService.class, offer).create().startCommand(0, 1);
        assertEquals("org.example.engine", PrefsUtil.getString(AppRun.app(), "ext_app_info", "pkg", ""));
        assertEquals("abc123", PrefsUtil.getString(AppRun.app(), "ext_app_info", "md5", ""));
    }

    @Test
    public void installedAppsAreCached() throws Exception {
        final File cache = new File("/data/data/com.galtenor.dualaid/.dygameres.apps/game_res/3rd/config/cache_list.config");
        cache.delete();
        PackageInfo chat = new PackageInfo();
        chat.packageName = "org.example.chat";
        chat.versionCode = 21;
        chat.versionName = "2.1";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(AppRun.app().getPackageManager()).installPackage(chat);
        ComponentName launcher = new ComponentName(chat.packageName, "org.example.chat.Main");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        AppRun.roomyStorage();
        AppRun.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_continue).performClick();
        assertTrue(AppRun.idleUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.exists();
            }
        }));
        String xml = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("glib=\"org.example.chat\" gver=\"21\" gvname=\"2.1\" gname=\"Chat\""));
        assertFalse(xml, xml.contains("glib=\"com.galtenor.dualaid\""));
    }

    @Test
    public void lowStorageStopsTheStart() {
        AppRun.storage(10L << 20);
        Activity hello = AppRun.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_right);
        assertEquals("OK", ok.getText().toString());
        assertNull(AppRun.nextActivity());
        assertNull(startedService("com.galtenor.dualaid.action.checkcomp"));
        ok.performClick();
        assertTrue(hello.isFinishing());
    }
}
