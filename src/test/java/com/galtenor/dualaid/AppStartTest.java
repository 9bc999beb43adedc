package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void start() throws Exception {
        AppRun.roomyStorage();
        Activity hello = AppRun.launch().get();
        AppRun.idle(300);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());
        View screen = hello.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        privacy.getWindow().getDecorView().draw(canvas);
        FileOutputStream out = new FileOutputStream(new File("target/start.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        privacy.findViewById(R.id.btn_agree_continue).performClick();
        AppRun.idle(300);
        assertFalse(privacy.isShowing());
        assertTrue(hello.isFinishing());
        Intent main = AppRun.nextActivity();
        assertEquals("com.galtenor.kxqp.ui.MainActivity", main.getComponent().getClassName());
        assertEquals(5, main.getIntExtra("defDisplayStyle", -1));
        List<String> actions = new ArrayList<String>();
        for (Intent service : shadowOf(AppRun.app()).getAllStartedServices()) {
            actions.add(service.getAction());
        }
        assertTrue(actions.toString(), actions.contains("com.galtenor.kxqp.action.init"));
    }
}
