package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galtenor.backend.Backend;
import com.galtenor.backend.PushEndpoints;
import com.galtenor.backend.SettingsEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.SmtServService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LazySignUtilTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void theDailyAlarmPostsTheServersSignInNotice() throws Exception {
        Context app = AppRun.app();
        // a signed-in user (as sign-in leaves it) with the lazy sign-in switch on
        SharedPreferences user = app.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserInfoPrefs.getInstance().putEncryptedBoolean(user, UserPrefKeys.KEY_LOGIN_FLAG, true);
        UserInfoPrefs.getInstance().putEncryptedInt(user, "USER_ID", 123);
        PrefsUtil.putSpBoolean(app, "permission_file", "privacy_dialog_choose_agree", true);
        // the server turns the lazy sign-in push on; the app's start syncs it and sets the alarm
        SettingsEndpoints.hold("lazysign", "6", "1");
        PushEndpoints.signNotices.put("123", "{\"status\":\"1\",\"title\":\"Sign in today\",\"content\":\"One tap\","
                + "\"link\":\"https://cdn.sample-host.example/signH5?day=3\",\"updated\":\"1700000000\"}");

        AppRun.launchAndSync();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent due = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            due = intent.getAction().endsWith(".action.LAZY_PUSH_ALARM") ? intent : due;
        }
        assertNotNull(due);
        Robolectric.buildService(SmtServService.class, due).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.idleUntil(5000, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(Backend.callsTo("/lazysign/signed.php").get(0).secure);
        assertEquals("Sign in today", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("https://cdn.sample-host.example/signH5?day=3",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("click_url"));
    }
}
