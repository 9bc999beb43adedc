package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.main.AppLockActivity;
import com.mibelor.maid.main.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app-lock list (as the user centre opens it) and the lock screen a locked clone's launch sends. */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreenTest {

    @Test
    public void locksACloneAndItsLaunchAsksForThePassword() throws Exception {
        Screens.addClone("com.example.chat", "Chat", 0);
        AppLockActivity lock = AppRun.<AppLockActivity>follow(new Intent(AppRun.app(), AppLockActivity.class)
                .setPackage(AppRun.app().getPackageName())).get();
        final ListView list = Screens.view(lock, "app_listview_app");
        assertTrue(AppRun.idleUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chat ", ((TextView) row.findViewById(id(lock, "tv_app_name"))).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("com.example.chat_0", lock.getSharedPreferences("lock_app", 0).getString("lock_app_package", ""));

        // the home grid's launch of a locked clone
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent("show_lock_app").setPackage(lock.getPackageName())
                .putExtra("path", AppRun.app().getCacheDir() + "/com.example.chat.apk")
                .putExtra("packageName", "com.example.chat").putExtra("uid", 0);
        LockScreenActivity gate = Screens.open(new Intent(launch));
        type(gate, "2468"); // the first password typed is kept
        assertTrue(gate.isFinishing());
        assertTrue(AppRun.idleUntil(5000, () -> Screens.launched("com.example.chat")));

        gate = Screens.open(new Intent(launch));
        type(gate, "1111");
        assertTrue(AppRun.idleUntil(2000, () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(gate.isFinishing());
        type(gate, "2468");
        assertTrue(gate.isFinishing());
        assertTrue(AppRun.idleUntil(5000, () -> Screens.launched("com.example.chat")));
    }

    private static void type(LockScreenActivity gate, String password) {
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) gate.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(password);
        ((Button) root.getChildAt(2)).performClick();
    }

    private static int id(android.app.Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
