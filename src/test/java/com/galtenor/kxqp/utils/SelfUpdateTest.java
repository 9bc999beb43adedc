package com.galtenor.kxqp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtenor.backend.UpdateEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ui.DownProgress;
import com.galtenor.kxqp.ui.UpdateActivity;
import com.mibelor.maid.main.DownloadHelper;
import com.mibelor.maid.main.DownloadReceiver;
import com.mibelor.maid.main.PrefsStore;
import com.mibelor.maid.main.VersionInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** Self-update: the check at start (CKService, UpdateActivity) and the VersionInfo check of the user centre and about screens. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        AppRun.roomyStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freshSingletons();
        // A returning user: the app ran before (HelloActivity noted the platform, the home screen its first start).
        AppRun.app().getSharedPreferences("extractInfo", 0).edit().putBoolean("gameCenterFirstStart", false).commit();
        AppRun.app().getSharedPreferences("platform", 0).edit().putInt("ptype", GameUtilBuild.getPlatformType()).commit();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void atStartANewerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        byte[] apk = bytes(300000, 1);
        String url = UpdateEndpoints.holdVersion(2, "2.0", "2", "Faster#Safer", apk);
        AppRun.launch();
        Intent update = check(startedService(".action_check_new_version"));
        assertEquals("2.0", update.getBundleExtra("fromCkService").getString("verName"));

        Dialog prompt = showUpdate(update);
        assertEquals("V2.0(0.3MB)", text(prompt, "tv_subtitle"));
        assertEquals("Faster\nSafer", text(prompt, "tv_content"));
        view(prompt, "tv_right").performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent download = startedService(".action.dcomp");
        assertEquals(url, download.getStringExtra("urlpath"));
        Robolectric.buildService(CKService.class, download).create().startCommand(0, 1);
        Intent installer = nextActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(AppRun.app().getPackageName() + ".fileprovider", installer.getData().getAuthority());
        assertEquals(100, ((DownProgress) view(progress, "downPrg")).getCurrentPrgress());
        assertFalse(progress.isShowing());
        File file = new File(ApkDownloadManager.getDownloadDir(AppRun.app()), "dualaid_2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theUpdateScreenRemembersASkippedOptionalVersionAndForcesAForcedOne() throws Exception {
        UpdateEndpoints.holdVersion(2, "2.0", "2", "", bytes(1000, 2));
        Dialog optional = showUpdate(check(checkIntent()));
        assertEquals("V2.0(0.1MB)", text(optional, "tv_subtitle"));
        assertEquals(View.VISIBLE, view(optional, "tv_left").getVisibility());
        view(optional, "ll_check_box_never_remind").performClick();
        assertTrue(((CheckBox) view(optional, "check_box_never_remind")).isChecked());
        view(optional, "tv_left").performClick();
        assertFalse(optional.isShowing());

        AppRun.follow(check(checkIntent()));
        AppRun.idle(200);
        assertSame(optional, ShadowDialog.getLatestDialog());

        UpdateEndpoints.showDialog = "3";
        Dialog forced = showUpdate(check(checkIntent()));
        assertNotSame(optional, forced);
        assertEquals(View.GONE, view(forced, "tv_left").getVisibility());
        assertEquals(View.GONE, view(forced, "ll_check_box_never_remind").getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void theVersionInfoCheckOffersOnlyANewerVersionAndInstallsTheDownloadManagerFile() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateEndpoints.holdVersion(1, "1.0", "3", "", bytes(1000, 3));
        requestServerInfo(screen);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PrefsStore.getInstance(screen).getBoolean("isNewVersion", false));

        byte[] apk = bytes(50000, 4);
        String url = UpdateEndpoints.holdVersion(3, "3.0", "3", "", apk);
        requestServerInfo(screen);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertEquals(View.GONE, view(forced, "tv_left").getVisibility());
        assertTrue(PrefsStore.getInstance(screen).getBoolean("isNewVersion", false));

        // As the user centre and about screens do before the download starts.
        screen.registerReceiver(new DownloadReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        view(forced, "tv_right").performClick();
        long id = PrefsStore.getInstance(screen).getLong("downloadId", -1L);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(
                ((ShadowDownloadManager) Shadow.extract(DownloadHelper.getInstance(screen).getDownloadManager())).getRequest(id));
        assertEquals(url, request.getUri().toString());
        completeAsTheSystem(screen, id, request);
        Intent installer = nextActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void onlyAStrictlyHigherVersionCodeIsNewer() {
        VersionInfo info = VersionInfo.getInstance(AppRun.app());
        assertTrue(info.compareVersionCodes(1, 2));
        assertFalse(info.compareVersionCodes(2, 2));
        assertFalse(info.compareVersionCodes(3, 2));
        assertTrue(info.isServerVersionNewer("2"));
        assertFalse(info.isServerVersionNewer("1"));
        UpdateUrlBuilder builder = UpdateUrlBuilder.getInstance(AppRun.app());
        assertTrue(builder.isNewerVersion(builder.getVersionCode(), 2));
        assertFalse(builder.isNewerVersion(builder.getVersionCode(), 1));
    }

    // --- helpers

    static void freshSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {PrefsStore.class, VersionInfo.class, UpdateUrlBuilder.class, DownloadHelper.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The check HelloActivity starts at every start. */
    private static Intent checkIntent() {
        return new Intent(AppRun.app(), CKService.class).setAction(AppRun.app().getPackageName() + ".action_check_new_version");
    }

    /** Runs CKService's update check; returns the update screen it starts. */
    private static Intent check(Intent checkIntent) {
        Robolectric.buildService(CKService.class, checkIntent).create().startCommand(0, 1);
        return nextActivity(null);
    }

    private static Dialog showUpdate(Intent update) {
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        AppRun.follow(update);
        AppRun.idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void requestServerInfo(final Context screen) throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                VersionInfo.getInstance(screen).requestServerInfo(screen, true);
            }
        });
        worker.start();
        worker.join();
        AppRun.idle(200);
    }

    /** What the system's download service does: fetches the file, marks it done, announces it. */
    private static void completeAsTheSystem(Context context, long id, ShadowDownloadManager.ShadowRequest request) throws Exception {
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        InputStream in = new URL(request.getUri().toString()).openStream();
        Files.copy(in, target.toPath());
        in.close();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(context.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private static Intent startedService(String actionSuffix) {
        for (Intent intent; (intent = AppRun.nextService()) != null; ) {
            if (intent.getAction() != null && intent.getAction().endsWith(actionSuffix)) {
                return intent;
            }
        }
        throw new AssertionError("no service started for " + actionSuffix);
    }

    /** Waits for the next started activity (with the action when given). */
    private static Intent nextActivity(final String action) {
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(10000, () -> {
            for (Intent intent; (intent = AppRun.nextActivity()) != null; ) {
                if (action == null ? intent.getComponent() != null && !intent.getComponent().getClassName().endsWith(".MainActivity")
                        : action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no activity started", found[0]);
        return found[0];
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", AppRun.app().getPackageName()));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

}
