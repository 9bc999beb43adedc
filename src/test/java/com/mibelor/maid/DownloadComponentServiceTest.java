package com.mibelor.maid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.galtenor.backend.Backend;
import com.galtenor.backend.SettingsEndpoints;
import com.galtenor.backend.UpdateEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.UrlUtils;
import com.galtenor.kxqp.utils.CKService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The download service (com.mibelor.maid.hac15yh79ifgb / DownloadTaskService) and its DownloadComponentService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadComponentServiceTest {
    private Context app;
    private VersionManager lists;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        AppRun.roomyStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = AppRun.app();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lists = VersionManager.getInstance();
        lists.init(app);
    }

    @After
    public void tearDown() {
        if (UpdateEndpoints.gate != null) {
            UpdateEndpoints.gate.countDown();
        }
        AppRun.stopBackend();
    }

    @Test
    public void thePeriodicSyncPullsComponentUpdatesAndSchedulesDownloads() throws Exception {
        byte[] core = bytes(4000, 1);
        String coreUrl = UpdateEndpoints.holdComponent("zip", "0", "core.zip", 5, core);
        byte[] game = bytes(20000, 2);
        // the server lists a game whose download stopped half way; the sync lists it and resumes its part file
        String save = serve("2002", "com.game", UpdateEndpoints.holdFile("game.jar", game), game, 8 | 4,
                lists.getBasePath() + "game_res/3rd/jar/com.game.jar.dload");
        partial(save, game, 5000);
        UrlUtils.scheduleCheck(app);
        Intent alarm = firedAlarm();
        assertEquals(hac15yh79ifgb.class.getName(), alarm.getComponent().getClassName());
        Robolectric.buildService(hac15yh79ifgb.class, alarm).create().startCommand(0, 1);

        Intent component = startedService(".action.download");
        assertEquals(coreUrl, component.getStringExtra("urlpath"));
        assertTrue(Backend.callsTo("/chksdkupdate.php").get(0).secure);
        Intent gameDownload = startedService(".action.downloadcomp");
        assertEquals("2002", gameDownload.getStringExtra("gameid"));
        assertTrue(firedAlarm().getBooleanExtra("checkPeriod", false));
        run(DownloadTaskService.class, gameDownload);
        assertTrue(AppRun.idleUntil(10000, () -> progress("2002").contains(100)));
        assertTrue(UpdateEndpoints.ranges.toString(), UpdateEndpoints.ranges.contains("bytes=5000-"));

        run(DownloadTaskService.class, component);
        Intent fetch = startedService(".action.dcomp");
        assertEquals(CKService.class.getName(), fetch.getComponent().getClassName());
        run(CKService.class, fetch);
        final File file = new File(fetch.getStringExtra("filepath"), "core.zip");
        assertTrue(AppRun.idleUntil(10000, () -> file.length() == core.length));
        assertArrayEquals(core, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDownloadResumesWithRangeUnzipsAndReportsProgressAndCompletion() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        byte[] lib = bytes(3000, 3);
        byte[] data = bytes(60000, 4);
        zip.putNextEntry(new ZipEntry("shared/libcomp.so"));
        zip.write(lib);
        zip.putNextEntry(new ZipEntry("res/data.bin"));
        zip.write(data);
        zip.close();
        byte[] archive = out.toByteArray();
        String base = ApkInfoHelper.getBackupPath(app) + "game_res/1/";
        String save = base + "downloading/comp.zip.dload";
        listApp("1001", "comp", UpdateEndpoints.holdFile("comp.zip", archive), null, 0, save);
        partial(save, archive, archive.length / 2);

        assertTrue(lists.downloadApp("1001"));
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        assertTrue(AppRun.idleUntil(10000, () -> progress("1001").contains(100)
                && UpdateEndpoints.statistics.stream().anyMatch(report -> report.startsWith("2 "))));

        assertEquals(Collections.singletonList("bytes=" + archive.length / 2 + "-"), UpdateEndpoints.ranges);
        assertArrayEquals(data, Files.readAllBytes(new File(base + "res/data.bin").toPath()));
        assertFalse(new File(save).exists());
        List<Integer> progress = progress("1001");
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) < 90);
        assertTrue(UpdateEndpoints.statistics.toString(), UpdateEndpoints.statistics.get(UpdateEndpoints.statistics.size() - 1)
                .matches("2 \\{.*\"gid\":\"1001\".*\"progress\":100\\}"));
    }

    @Test
    public void cancellingStopsTheRunningDownload() throws Exception {
        byte[] game = bytes(200000, 5);
        String save = listApp("3003", "com.big", UpdateEndpoints.holdFile("big.jar", game), game, 4);
        UpdateEndpoints.gate = new CountDownLatch(1);
        lists.downloadApp("com.big");
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        assertTrue(AppRun.idleUntil(10000, () -> !UpdateEndpoints.ranges.isEmpty()));

        lists.stopDownloadingApp("com.big");
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        UpdateEndpoints.gate.countDown();
        assertTrue(AppRun.idleUntil(10000, () -> "4".equals(listed("3003").get("dstatus"))));
        assertFalse(progress("3003").contains(100));
        assertTrue(new File(save).length() < game.length);
        assertFalse(new File(save.substring(0, save.lastIndexOf('.'))).exists());
    }

    @Test
    public void aFileWhoseMd5DiffersIsRejectedAndOneThatMatchesIsKept() throws Exception {
        byte[] good = bytes(30000, 6);
        String url = UpdateEndpoints.holdFile("app.jar", good);
        String bad = listApp("4004", "com.bad", url, bytes(10, 7), 4);
        lists.downloadApp("4004");
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        assertTrue(AppRun.idleUntil(10000, () -> errors("4004").contains("MD5 mismatch")));
        assertFalse(new File(bad).exists());
        assertFalse(new File(bad.substring(0, bad.lastIndexOf('.'))).exists());

        String kept = listApp("5005", "com.good", url, good, 4);
        lists.downloadApp("5005");
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        assertTrue(AppRun.idleUntil(10000, () -> progress("5005").contains(100)));
        assertArrayEquals(good, Files.readAllBytes(new File(kept.substring(0, kept.lastIndexOf('.'))).toPath()));

        // CKService checks the md5 it is given the same way: a mismatch leaves no file.
        Intent fetch = new Intent(app, CKService.class).setAction(app.getPackageName() + ".action.dcomp")
                .putExtra("urlpath", url).putExtra("filename", "app.jar").putExtra("md5", "0123")
                .putExtra("filepath", app.getFilesDir().getPath());
        run(CKService.class, fetch);
        AppRun.idleUntil(3000, () -> UpdateEndpoints.ranges.size() == 3);
        AppRun.idle(300);
        assertFalse(new File(app.getFilesDir(), "app.jar").exists());
    }

    @Test
    public void aPartFileResumesFromItsLengthOrIsFetchedAnewWhenItCannotBe() throws Exception {
        byte[] game = bytes(25000, 8);
        String save = listApp("6006", "com.done", UpdateEndpoints.holdFile("done.jar", game), game, 4);
        partial(save, game, game.length);
        lists.downloadApp("6006");
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        assertTrue(AppRun.idleUntil(10000, () -> progress("6006").contains(100)));
        assertEquals(Arrays.asList("bytes=" + game.length + "-", ""), UpdateEndpoints.ranges);
        assertArrayEquals(game, Files.readAllBytes(new File(save.substring(0, save.lastIndexOf('.'))).toPath()));

        // The server file changed and is now shorter than the part file: it is fetched whole.
        UpdateEndpoints.ranges.clear();
        byte[] smaller = bytes(9000, 9);
        save = listApp("7007", "com.changed", UpdateEndpoints.holdFile("changed.jar", smaller), smaller, 4);
        partial(save, game, 12000);
        lists.downloadApp("7007");
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        assertTrue(AppRun.idleUntil(10000, () -> progress("7007").contains(100)));
        assertEquals("bytes=12000-", UpdateEndpoints.ranges.get(0));
        assertArrayEquals(smaller, Files.readAllBytes(new File(save.substring(0, save.lastIndexOf('.'))).toPath()));
    }

    @Test
    public void aPatchDownloadIsAppliedToTheJarItUpdates() throws Exception {
        ShadowStatFs.registerStats(new File(lists.getBasePath()), 1 << 20, 1 << 20, 1 << 20);
        byte[] old = bytes(40000, 10);
        byte[] changed = Arrays.copyOf(old, 42000);
        for (int i = 0; i < changed.length; i += 70) {
            changed[i] ^= 0x5a;
        }
        File installed = new File(Environment.getExternalStorageDirectory(), "." + app.getPackageName() + "/game_res/3rd/jar/com.patched.jar");
        partial(installed.getPath(), old, old.length);
        byte[] patch = UpdateEndpoints.bsdiff(old, changed);
        String save = lists.getBasePath() + "game_res/3rd/jar/com.patched.jar.dload";
        Map<String, String> entry = entry("8008", "com.patched", UpdateEndpoints.holdFile("com.patched.diff", patch),
                UpdateEndpoints.md5(patch), 4, save);
        entry.put("gver", "2");
        entry.put("patch", "1");
        entry.put("omd5", UpdateEndpoints.md5(old));
        entry.put("nmd5", UpdateEndpoints.md5(changed));
        SettingsEndpoints.listed.add(entry);
        lists.queryDownloadList(3, 30000, 30000, false);
        lists.downloadApp("8008");
        run(DownloadTaskService.class, startedService(".action.downloadcomp"));
        assertTrue(AppRun.idleUntil(10000, () -> progress("8008").contains(100)));
        assertArrayEquals(changed, Files.readAllBytes(new File(save.substring(0, save.lastIndexOf('.'))).toPath()));
        assertFalse(new File(save).exists());
    }

    // --- helpers

    /**
     * The server lists an app (type 3, a jar under game_res/3rd/jar/) and the app's list query stores it in the main
     * list; returns its part-file path.
     */
    private String listApp(String id, String lib, String url, byte[] md5Of, int flag) throws Exception {
        return listApp(id, lib, url, md5Of, flag, lists.getBasePath() + "game_res/3rd/jar/" + lib + ".jar.dload");
    }

    private String listApp(String id, String lib, String url, byte[] md5Of, int flag, String save) throws Exception {
        serve(id, lib, url, md5Of, flag, save);
        lists.queryDownloadList(3, 30000, 30000, false);
        return save;
    }

    /** The server's download list holds the app (not yet downloaded); returns its part-file path. */
    private static String serve(String id, String lib, String url, byte[] md5Of, int flag, String save) throws Exception {
        SettingsEndpoints.listed.add(entry(id, lib, url, md5Of == null ? null : UpdateEndpoints.md5(md5Of), flag, save));
        return save;
    }

    private static Map<String, String> entry(String id, String lib, String url, String md5, int flag, String save) {
        Map<String, String> entry = new LinkedHashMap<String, String>();
        entry.put("gid", id);
        entry.put("glib", lib);
        entry.put("gname", lib);
        entry.put("gpath", url);
        entry.put("gtype", save.contains("/downloading/") ? "0" : "3");
        entry.put("dstatus", "2");
        entry.put("savepath", save);
        entry.put("gver", "1");
        entry.put("dmd5", md5 == null ? "" : md5);
        entry.put("flag", String.valueOf(flag));
        return entry;
    }

    private java.util.Map<String, Object> listed(String id) {
        for (java.util.Map.Entry<String, java.util.Map> e : lists.getAllAppList().entrySet()) {
            if (id.equals(e.getValue().get("gid"))) {
                return e.getValue();
            }
        }
        throw new AssertionError("not listed: " + id);
    }

    private static void partial(String path, byte[] data, int length) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(data, 0, length);
        out.close();
    }

    private List<Integer> progress(String id) {
        List<Integer> values = new ArrayList<>();
        for (Intent b : broadcasts()) {
            if (b.getAction().endsWith("downloadcomponent.progress") && id.equals(b.getStringExtra("gameid"))) {
                values.add(b.getIntExtra("progress", -1));
            }
        }
        return values;
    }

    private List<String> errors(String id) {
        List<String> values = new ArrayList<>();
        for (Intent b : broadcasts()) {
            if (b.getAction().endsWith("downloadcomponent.error") && id.equals(b.getStringExtra("gameid"))) {
                values.add(b.getStringExtra("error"));
            }
        }
        return values;
    }

    /** The broadcasts sent so far (the download threads add to the list while it is read). */
    private static List<Intent> broadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Object b : shadowOf(AppRun.app()).getBroadcastIntents().toArray()) {
            if (b != null) {
                sent.add((Intent) b);
            }
        }
        return sent;
    }

    /** The intent the next scheduled alarm delivers (consuming the alarm). */
    private Intent firedAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no alarm", alarm);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static <T extends Service> void run(Class<T> type, Intent intent) {
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Waits for the next started service with the action. */
    private static Intent startedService(final String actionSuffix) {
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(10000, () -> {
            for (Intent intent; (intent = AppRun.nextService()) != null; ) {
                if (intent.getAction() != null && intent.getAction().endsWith(actionSuffix)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no service started for " + actionSuffix, found[0]);
        return found[0];
    }

    private static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }
}
