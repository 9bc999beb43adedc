package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.airpush.PushServiceTest;
import com.galtenor.dualaid.AppRun;
import com.galtenor.kxqp.SmtServService;
import com.mibelor.maid.VersionManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class HomeOrBackNotificationTest {

    @Test
    public void anAppAddedAfterTheUserWentHomeIsAnnounced() throws Exception {
        Context app = AppRun.app();
        // the clone list as the engine leaves it once Chat is added
        File apk = new File(app.getFilesDir(), "chat.apk");
        apk.createNewFile();
        VersionManager versions = VersionManager.getInstance();
        versions.setContext(app);
        File list = new File(versions.getResDirectory(false) + "game_res/3rd/config/app_list.config");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("<app><glist gid=\"1001\" gver=\"1\" gname=\"Chat\" glib=\"com.example.chat\" savepath=\""
                + apk + "\" gpath=\"\" gtype=\"5\" patch=\"0\" gsize=\"1\" dstatus=\"8\" flag=\"0\" gtime=\"0\" /></app>")
                .getBytes("UTF-8"));

        NoticeUtil.registerCloseReceiver(app); // as the home screen does
        HomeOrBackNotification.setLastInstallInfo(app, "com.example.chat", 0); // PlatformSdk: the add starts
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRun.idle(100);
        HomeOrBackNotification.setLastInstalledInfo(app, "com.example.chat", 0); // PlatformSdk: the add is done

        Robolectric.buildService(SmtServService.class, PushServiceTest.started("_show_lancher_notification"))
                .create().startCommand(0, 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.idleUntil(3000, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Chat has been added. Tap to open it.", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals("com.example.chat", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("gamelib"));
    }
}
