package com.android.airpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.galtenor.backend.Backend;
import com.galtenor.backend.PushEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.SmtServService;
import com.mibelor.maid.main.InfoDetailActivity;
import com.mibelor.maid.main.model.ResourceUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private static final String MESSAGE = "{\"id\":\"7\",\"period\":\"1\",\"msg\":{\"title\":\"Hello\",\"content\":\"Body\",\"tail\":\"Team\"}}";

    private ServiceController<SmtServService> service;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        // as HelloActivity starts the background service
        service = Robolectric.buildService(SmtServService.class, new Intent("com.galtenor.kxqp.action.init"))
                .create().startCommand(0, 1);
        AppRun.idle(200);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stopBackend();
        forgetDatabase();
    }

    /** Drops the helper's hold on this test's database; the next test gets a fresh one. */
    public static void forgetDatabase() throws Exception {
        Field instance = PushDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theHourlyAlarmPullsStoresAndPostsNewMessages() throws Exception {
        PushEndpoints.hold(PushItem.targetType, 1700000000, MESSAGE);
        Intent alarm = alarm(".action.RESET_TIME_ALARM");
        service.withIntent(alarm).startCommand(0, 2);
        service.withIntent(started(".action.SAVE_DB_OVER_ALARM")).startCommand(0, 3);

        assertEquals(1, rows());
        assertTrue(broadcast(".hasNewPushMsg"));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Hello", shadowOf(posted.get(0)).getContentTitle().toString());

        // the next pull tells the server what is stored; nothing new comes, nothing is posted again
        service.withIntent(alarm).startCommand(0, 4);
        service.withIntent(started(".action.SAVE_DB_OVER_ALARM")).startCommand(0, 5);
        List<Backend.Call> calls = Backend.callsTo("/pushmess.php");
        assertEquals("{\"target\":1700000000}", new String(Base64.getUrlDecoder().decode(
                calls.get(1).param("data").trim()), "UTF-8"));
        assertEquals(1, rows());
        assertEquals(1, notifications().size());
    }

    @Test
    public void tappingAPostedMessageOpensItAndMarksItRead() throws Exception {
        PushDbHelper.getInstance(AppRun.app()).writePushItem(new PushItem(1700000000, new JSONArray("[" + MESSAGE + "]"),
                PushItem.targetType));
        service.withIntent(new Intent(AppRun.app().getPackageName() + ".action.SAVE_DB_OVER_ALARM")).startCommand(0, 2);

        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        InfoDetailActivity detail = AppRun.<InfoDetailActivity>follow(tap).get();
        assertEquals("Hello", ((TextView) detail.findViewById(ResourceUtil.getId(detail, "tv_message_title"))).getText().toString());
        service.withIntent(started("action.notification.statistics")).startCommand(0, 3);
        assertEquals(1, firstRowRead());
    }

    @Test
    public void aScreenThatReadsNoPushExtrasIsOpenedThroughTheReceiverWhichMarksTheMessageRead() throws Exception {
        PushDbHelper.getInstance(AppRun.app()).writePushItem(new PushItem(1700000000, new JSONArray("[{\"period\":\"1\","
                + "\"targetActivity\":\"com.mibelor.maid.main.InformationCenterActivity\",\"msg\":{\"title\":\"Go\"}}]"),
                PushItem.skipTargetType));
        service.withIntent(new Intent(AppRun.app().getPackageName() + ".action.SAVE_DB_OVER_ALARM")).startCommand(0, 2);

        AppRun.app().sendBroadcast(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        AppRun.idle(100);
        assertEquals("com.mibelor.maid.main.InformationCenterActivity", AppRun.nextActivity().getComponent().getClassName());
        service.withIntent(started("action.notification.statistics")).startCommand(0, 3);
        assertEquals(1, firstRowRead());
    }

    @Test
    public void periodsGiveTheHoursToPullIn() {
        assertArrayEquals(new int[]{8, 12, 20}, PushTiming.parsePeriod("r8,12,20"));
        assertEquals(4, PushTiming.parsePeriod("6").length);
        assertEquals(12, PushTiming.parsePeriod("0").length);
        assertEquals(0, PushTiming.parsePeriod("").length);

        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 2) {
            ShadowSystemClock.advanceBy(Duration.ofHours(2));
        }
        long now = System.currentTimeMillis();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(PushTiming.isCurrentTimeInPeriod(PushTiming.parsePeriod("1"), false, now));
        // an hour of the period passed since the last pull is caught up, only when asked
        int[] missed = {hour - 1};
        assertTrue(PushTiming.isCurrentTimeInPeriod(missed, true, now - 2 * AlarmManager.INTERVAL_HOUR));
        assertFalse(PushTiming.isCurrentTimeInPeriod(missed, false, now - 2 * AlarmManager.INTERVAL_HOUR));
        assertFalse(PushTiming.isCurrentTimeInPeriod(missed, true, now));
    }

    @Test
    public void aMessageIsStoredOnceAndTheTableKeepsTheNewestFifty() throws Exception {
        PushDbHelper db = PushDbHelper.getInstance(AppRun.app());
        JSONArray data = new JSONArray("[" + MESSAGE + "]");
        db.writePushItem(new PushItem(100, data, PushItem.targetType));
        db.writePushItem(new PushItem(100, data, PushItem.targetType));
        db.writePushItem(new PushItem(100, data, PushItem.batchType));
        assertEquals(2, rows());

        for (int index = 101; index < 160; index++) {
            db.writePushItem(new PushItem(index, data, PushItem.targetType));
        }
        assertEquals(50, rows());
        Cursor oldest = db.getReadableDatabase().rawQuery("select min(index_) from pushitemnew", null);
        oldest.moveToFirst();
        assertEquals(110, oldest.getInt(0));
        oldest.close();
    }

    /** The intent of the app's scheduled alarm whose action ends so. */
    public static Intent alarm(String action) {
        AlarmManager alarms = (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getAction().endsWith(action)) {
                return intent;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    /** Waits for the app to start the service with an action ending so. */
    public static Intent started(final String action) {
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(5000, () -> {
            for (Intent intent; (intent = AppRun.nextService()) != null; ) {
                if (intent.getAction() != null && intent.getAction().endsWith(action)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no service start " + action, found[0]);
        return found[0];
    }

    private static boolean broadcast(String action) {
        for (Intent intent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if (intent.getAction().endsWith(action)) {
                return true;
            }
        }
        return false;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static int firstRowRead() {
        Cursor cursor = PushDbHelper.getInstance(AppRun.app()).queryAllData();
        cursor.moveToFirst();
        int read = cursor.getInt(cursor.getColumnIndex("read"));
        cursor.close();
        return read;
    }

    private static int rows() {
        Cursor cursor = PushDbHelper.getInstance(AppRun.app()).queryAllData();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
