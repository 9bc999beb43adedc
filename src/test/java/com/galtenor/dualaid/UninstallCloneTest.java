package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.PluginManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting a clone from the home grid's long-press menu: the confirm dialog, then the removal. */
@RunWith(RobolectricTestRunner.class)
public class UninstallCloneTest {

    @Test
    public void deleteAsksFirstThenRemovesTheClone() throws Exception {
        Screens.addClone("com.example.chat", "Chat", 0);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppInfo> clones = InitialData.getInstance(home).getAppsForUid(-1, 0);
        assertEquals(1, clones.size());
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(home);

        grid.uninstallApp(clones.get(0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(home.getResources().getIdentifier("tv_right", "id", home.getPackageName())).performClick();
        assertEquals(1, InitialData.getInstance(home).getAppsForUid(-1, 0).size()); // "cancel" keeps it

        grid.uninstallApp(clones.get(0));
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(home.getResources().getIdentifier("tv_left", "id", home.getPackageName())).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> InitialData.getInstance(home).getAppsForUid(-1, 0).isEmpty()));
        assertNull(PluginManager.getInstance().getPackageInfo(0, "com.example.chat", 0));
    }
}
