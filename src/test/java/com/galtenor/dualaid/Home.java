package com.galtenor.dualaid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.main.ClickGuard;
import com.mibelor.maid.main.VersionInfo;

import org.robolectric.util.ReflectionHelpers;

/** The home screen as HelloActivity starts it; the rows of its menu, drawer and user centre, tapped as a user does. */
public final class Home {
    private Home() {
    }

    /**
     * MainActivity from HelloActivity's intent. A new process: the home's click guard and VipManager's cache start unset,
     * and no VersionInfo holds an earlier test's Application.
     */
    public static MainActivity start() {
        AppRun.roomyStorage();
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(VipManager.class, "lastCheckTime", 0L);
        ReflectionHelpers.setStaticField(VersionInfo.class, "instance", null);
        MainActivity home = AppRun.<MainActivity>follow(new Intent().setClassName(AppRun.app(), MainActivity.class.getName())
                .putExtra("startMode", false).putExtra("from", "hello")).get();
        AppRun.idle(300);
        return home;
    }

    /** The drawer's user centre (the menu button m_menu opens it): taps the row, returns the intent it started. */
    public static Intent drawerRow(String row) {
        return drawerRow(start(), row);
    }

    /** The drawer of the given home: opens it, taps the row, returns the intent it started. */
    public static Intent drawerRow(MainActivity home, String row) {
        tap(home.getWindow().getDecorView(), "m_menu");
        return tap(home.getUserFragment().getView(), row);
    }

    /** The popup menu of ib_menuorcontent (shown in the trial style 9): taps the row, returns the intent it started. */
    public static Intent menuRow(String row) {
        AppRun.app().getSharedPreferences("global_config", 0).edit().putInt("defDisplayStyle", 9).commit();
        MainActivity home = start();
        tap(home.getWindow().getDecorView(), "ib_menuorcontent");
        AppRun.idle(600); // the home drops a second tap within half a second
        return tap((View) find(shadowOf(AppRun.app()).getLatestPopupWindow().getContentView(), row).getParent(), null);
    }

    /** The user centre screen (the home's avatar iv_icon opens it): taps the row, returns the intent it started. */
    public static Intent userCentreRow(String row) {
        MainActivity home = start();
        Activity centre = AppRun.follow(tap(home.getWindow().getDecorView(), "iv_icon")).get();
        AppRun.idle(600);
        return tap(centre.getWindow().getDecorView(), row);
    }

    private static Intent tap(View root, String name) {
        (name == null ? root : find(root, name)).performClick();
        AppRun.idle(150);
        return AppRun.nextActivity();
    }

    private static View find(View root, String name) {
        View view = root.findViewById(root.getResources().getIdentifier(name, "id", AppRun.app().getPackageName()));
        assertNotNull(name, view);
        return view;
    }
}
