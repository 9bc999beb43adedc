package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galtenor.backend.Backend;
import com.mibelor.maid.core.AliWebViewActivity;
import com.mibelor.maid.main.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The about screen as the user centre in the home's drawer opens it (implicit action show_about). */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    private AboutActivity openAbout() {
        Intent intent = Home.drawerRow("rl_about_multi");
        assertEquals("show_about", intent.getAction());
        return Screens.open(intent);
    }

    @Test
    public void showsVersionAndOpensAgreementAndPrivacyInTheWebScreen() {
        AboutActivity about = openAbout();
        assertEquals("V 1.0", Screens.<TextView>view(about, "tv_version").getText().toString());

        Screens.view(about, "tv_protocol").performClick();
        Intent agreement = AppRun.nextActivity();
        assertEquals(AliWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://www.brand-four.example/agreement", agreement.getStringExtra("click_url"));

        Screens.view(about, "tv_privacy").performClick();
        assertEquals("http://www.brand-four.example/privacy/", AppRun.nextActivity().getStringExtra("click_url"));
    }

    @Test
    public void contactUsShowsTheServicePhoneAndDialsIt() {
        Screens.view(openAbout(), "tv_contact").performClick();
        Activity contact = Screens.open(AppRun.nextActivity());
        TextView tel = Screens.view(contact, "tv_tel");
        assertEquals("Phone: 400-000-0000", tel.getText().toString());
        tel.performClick();
        Intent dial = AppRun.nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void checkForUpdateAsksTheUpdateServer() throws Exception {
        AppRun.startBackend();
        try {
            AboutActivity about = openAbout();
            // the home's own update check, as it starts
            assertTrue(AppRun.idleUntil(5000, () -> Backend.callsTo("/chkversion.php").size() == 1));
            Screens.view(about, "rl_update").performClick();
            assertTrue(AppRun.idleUntil(8000, () -> "You already have the latest version".equals(ShadowToast.getTextOfLatestToast())));
            Backend.Call check = Backend.callsTo("/chkversion.php").get(1);
            assertEquals("update.example", check.host);
            assertEquals("1", check.param("placeholder"));
        } finally {
            AppRun.stopBackend();
        }
    }

    @Test
    public void aVersionCodeThatIsNotAPlainIntegerAnswersLatestVersion() throws Exception {
        AppRun.startBackend();
        try {
            AboutActivity about = openAbout();
            assertTrue(AppRun.idleUntil(5000, () -> Backend.callsTo("/chkversion.php").size() == 1));
            // the update server now answers a version code such as "1.2"
            Backend.route("/chkversion.php", call -> Backend.Reply.text("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<infopack><upl pkg=\"" + call.param("pkg") + "\" vc=\"1.2\" vn=\"1.2\""
                    + " url=\"http://cdn.example/files/dualaid_1.2.apk\" /></infopack>"));
            Screens.view(about, "rl_update").performClick();
            assertTrue(AppRun.idleUntil(8000, () -> "You already have the latest version".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(2, Backend.callsTo("/chkversion.php").size());
        } finally {
            AppRun.stopBackend();
        }
    }

    @Test
    public void threeQuickTapsOpenTheDebugDialogsAndALongPressDumpsTheAppData() {
        AboutActivity about = openAbout();
        for (int i = 0; i < 3; i++) {
            Screens.view(about, "tv_version").performClick();
        }
        Dialog adConfig = ShadowDialog.getLatestDialog();
        assertNotNull(adConfig);
        assertTrue(adConfig.isShowing());

        Screens.view(about, "textView_grade").performLongClick();
        assertTrue(AppRun.idleUntil(5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("DualaidDump")));
    }
}
