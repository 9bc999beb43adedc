package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.galtenor.backend.ScreensEndpoints;
import com.mibelor.maid.main.FeedbackActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback screen as the home menu opens it (implicit action show_feedback). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void refusesEmptyTextAndSendsTextAndContactToTheServer() {
        Intent intent = Home.menuRow("leftmenu_feedback");
        assertEquals("show_feedback", intent.getAction());
        FeedbackActivity feedback = Screens.open(intent);
        View submit = Screens.view(feedback, "button_feedback_submit");
        Screens.<EditText>view(feedback, "et_address").setText("13812345678");
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        Screens.<EditText>view(feedback, "editTextFeedback").setText("The clone does not start");
        Screens.<EditText>view(feedback, "et_qq").setText("123456");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(View.VISIBLE, Screens.view(feedback, "finish").getVisibility());
        assertTrue(AppRun.idleUntil(5000, () -> !ScreensEndpoints.feedbacks.isEmpty()));
        Map<String, String> sent = ScreensEndpoints.feedbacks.get(0);
        assertEquals("The clone does not start", sent.get("content"));
        assertEquals("13812345678", sent.get("phoneNum"));
        assertEquals("123456", sent.get("qqNum"));
    }

    @Test
    public void addPictureSlotOpensTheGallery() {
        FeedbackActivity feedback = Screens.open(Home.menuRow("leftmenu_feedback"));
        View slot = Screens.view(feedback, "iv_upload_pic");
        int side = Math.round(64 * feedback.getResources().getDisplayMetrics().density);
        assertEquals(side, slot.getWidth());
        assertEquals(side, slot.getHeight());
        slot.performClick();
        AppRun.idle(100);
        Intent picker = AppRun.nextActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
    }
}
