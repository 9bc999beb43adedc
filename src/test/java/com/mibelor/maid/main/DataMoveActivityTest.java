package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.dualaid.AppRun;
import com.galtenor.dualaid.Home;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.GridItemView;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** This JVM is the new phone; OldPhone runs the old one in a second process. Both talk over loopback. */
@RunWith(RobolectricTestRunner.class)
public class DataMoveActivityTest {
    static final String CHAT = "com.example.chat";
    private ActivityController<DataMoveActivity> newPhone;

    @Before
    public void freshPrefs() throws Exception {
        // PrefsUtil keeps, for the process, the prefs of the first Application that asked; each test has its own
        Field cache = PrefsUtil.class.getDeclaredField("spCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        newPhone.pause().stop().destroy();
    }

    /** Wi-Fi connected with this phone's address. */
    static void wifi(String ip) throws Exception {
        Context app = AppRun.app();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The Chat app (the tiny real APK of the clone tests) is installed on this phone. */
    static void installChat() throws Exception {
        Context app = AppRun.app();
        File apk = new File(app.getCacheDir(), "chat.apk");
        Files.copy(DataMoveActivityTest.class.getResourceAsStream("/com/mibelor/maid/chat.apk"), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        PackageInfo pi = new PackageInfo();
        pi.packageName = CHAT;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = CHAT;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static int id(String name) {
        Context app = AppRun.app();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Opens the data-move screen as the user centre does and picks "New phone". */
    private TextView openAsNewPhone() {
        // the user comes from the home screen, which has given the app helper its context
        ApkInfoHelper.getInstance().setContext(AppRun.app());
        newPhone = Robolectric.buildActivity(DataMoveActivity.class,
                new Intent(AppRun.app(), DataMoveActivity.class)).setup();
        newPhone.get().findViewById(id("tv_new_device")).performClick();
        AppRun.idle(300);
        return (TextView) newPhone.get().findViewById(id("tv_new_device_handle_button"));
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null && d.isShowing()) {
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static void clickDialogRight() {
        ShadowDialog.getLatestDialog().findViewById(id("tv_right")).performClick();
    }

    @Test
    public void oldPhoneSendsNewPhoneInstallsTheMovedApkAndReclonesIntoEachSpaceOfTheEngineAndHome() throws Exception {
        wifi("127.0.0.1");
        TextView status = openAsNewPhone();
        assertEquals("Waiting for the old phone", status.getText().toString());
        Process oldPhone = OldPhone.start();
        assertTrue(AppRun.idleUntil(120000, () -> dialogText().contains("Import it now?")));
        clickDialogRight();
        assertTrue(AppRun.idleUntil(30000, () -> dialogText().contains("Skip|Install")));
        clickDialogRight();
        Intent installer = AppRun.nextActivity();
        assertTrue(installer.getData().getPath().endsWith(CHAT + ".apk"));
        installChat(); // the phone's installer installs it
        newPhone.pause().resume();
        assertTrue(AppRun.idleUntil(5000, () -> dialogText().contains("Apps installed")));
        clickDialogRight();
        assertTrue(AppRun.idleUntil(30000, () -> dialogText().contains("Data move finished")));
        assertEquals(0, oldPhone.waitFor());
        assertEquals(2, PlatformSdk.getMaxUid(AppRun.app()));
        for (int uid : new int[]{0, 2}) {
            assertNotNull(PluginManager.getInstance().getPackageInfo(uid, CHAT, 0));
        }
        ViewGroup spaces = Home.start().findViewById(id("other_space_grids"));
        assertEquals(2, ((GridItemView) spaces.getChildAt(0)).getUid());
        assertEquals(CHAT, ((GridItemView) spaces.getChildAt(0)).getList().get(0).getAppPackageName());
    }

    @Test
    public void portInUseAndBrokenArchiveShowTheirMessages() throws Exception {
        wifi("127.0.0.1");
        DatagramSocket taken = new DatagramSocket(50000);
        try {
            openAsNewPhone();
            assertTrue(AppRun.idleUntil(5000, () -> "The data-move port is in use".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            taken.close();
        }
        // an old phone whose archive is damaged sends it to the port the file server reported
        File zip = new File(VersionManager.getInstance().getDataDir() + "movedata.zip");
        zip.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(zip);
        out.write("not a zip".getBytes());
        out.close();
        DataSender.create("127.0.0.1", TcpServer.getInstance(null).port, null).start();
        assertTrue(AppRun.idleUntil(10000, () -> dialogText().contains("Import it now?")));
        clickDialogRight();
        assertTrue(AppRun.idleUntil(5000,
                () -> "The received data could not be unpacked".equals(ShadowToast.getTextOfLatestToast())));
    }
}
