package com.mibelor.maid.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.galtenor.dualaid.AppRun;
import com.mibelor.maid.VersionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old phone of DataMoveActivityTest, run in a process of its own (its own Wi-Fi, prefs and
 * spaces): it has Chat cloned in spaces 0 and 2, opens the data-move screen, finds the new phone and sends.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPhone {

    /** Starts this phone in a new JVM on the test class path. */
    static Process start() throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-Drobolectric.usePreinstrumentedJars=false");
        cmd.add("org.junit.runner.JUnitCore");
        cmd.add(OldPhone.class.getName());
        return new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("user.dir"), "target/old-phone.log")).start();
    }

    @Test
    public void sendsToTheNewPhone() throws Exception {
        Context app = AppRun.app();
        DataMoveActivityTest.wifi("0.0.0.0");
        // on a LAN of 127.0.0.0/8 the search goes to 127.255.255.255
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        DataMoveActivityTest.installChat();
        VersionManager.getInstance().init(app);
        VersionManager.getInstance().getGameRecord(DataMoveActivityTest.CHAT, 0);
        VersionManager.getInstance().getGameRecord(DataMoveActivityTest.CHAT, 2);

        DataMoveActivity phone = Robolectric.buildActivity(DataMoveActivity.class,
                new Intent(app, DataMoveActivity.class)).setup().get();
        final TextView button = (TextView) phone.findViewById(DataMoveActivityTest.id("tv_old_device_handle_button"));
        assertTrue(AppRun.idleUntil(60000, () -> button.hasOnClickListeners()));
        button.performClick();
        assertTrue(AppRun.idleUntil(60000, () -> "Next".equals(button.getText().toString())));
    }
}
