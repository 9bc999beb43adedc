package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mibelor.maid.main.DeleteModeHost;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.UserCenterFragment;
import com.mibelor.maid.main.VipPayActivity;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * The main screen, started by HelloActivity: the home fragment (MainFragment, the clone grid) in
 * the container "main_container" of the layout "activity_main", and the user centre
 * (UserCenterFragment) in the drawer "main_drawer" of the DrawerLayout "main_drawerlayout".
 * Extras: startMode (the main process was already running), from (who opened it),
 * defDisplayStyle (display style HelloActivity chose), tab_type (1 the user centre, 2 the pay
 * page), ticketId (ticket for the pay page).
 */
public class MainActivity extends FragmentActivity implements MainFragment.PreferenceProvider, DeleteModeHost {
    private static final String TAG = "MainActivity";
    private static final String TAG_HOME = "home";
    private static final String TAG_ME = "me";

    /** The home grid is in delete (edit) mode. */
    public static boolean deleteMode;
    /** Short screens get the smaller recommendation count of the grid. */
    public static boolean compactGrid;
    /** Set when the app has just been installed or updated (DownProgressDialogUtil). */
    public static boolean firstRun;

    /** The first start after install: no splash ad is fetched then. */
    public boolean isFirstStart;

    private MainFragment mainFragment;
    private UserCenterFragment userFragment;
    private DrawerLayout drawer;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        isFirstStart = prefs.getBoolean("gameCenterFirstStart", true);
        prefs.edit().putBoolean("gameCenterFirstStart", false).apply();
        compactGrid = getResources().getConfiguration().screenHeightDp < 600;
        Intent intent = getIntent();
        Log.d(TAG, "onCreate: startMode = " + intent.getBooleanExtra("startMode", false)
                + ", from = " + intent.getStringExtra("from")
                + ", defDisplayStyle = " + intent.getIntExtra("defDisplayStyle", -1));
        // The splash inside the home fragment covers the whole screen until it calls setFullScreen;
        // the home page draws its own top bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.getLayoutId(this, "activity_main"));

        // Both pages are added at once, so the home page can have the user centre refresh its
        // user views after an account switch.
        FragmentManager fm = getSupportFragmentManager();
        mainFragment = (MainFragment) fm.findFragmentByTag(TAG_HOME);
        userFragment = (UserCenterFragment) fm.findFragmentByTag(TAG_ME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            transaction.add(ResourceUtil.getId(this, "main_container"), mainFragment, TAG_HOME);
        }
        if (userFragment == null) {
            userFragment = new UserCenterFragment();
            transaction.add(ResourceUtil.getId(this, "main_drawer"), userFragment, TAG_ME);
        }
        transaction.commit();
        drawer = (DrawerLayout) findViewById(ResourceUtil.getId(this, "main_drawerlayout"));
        if (savedInstanceState == null) {
            handleTabExtra(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleTabExtra(intent);
    }

    private void handleTabExtra(Intent intent) {
        int tabType = intent.getIntExtra("tab_type", 0);
        if (tabType == 1) {
            showTab(true);
        } else if (tabType == 2) {
            Intent pay = new Intent(this, VipPayActivity.class);
            pay.putExtra("from", intent.getStringExtra("from"));
            pay.putExtra("ticketId", intent.getStringExtra("ticketId"));
            startActivity(pay);
        }
    }

    /** Opens the user centre (me true) or closes it over the home page. */
    private void showTab(boolean me) {
        if (me) {
            drawer.openDrawer(Gravity.START);
        } else {
            drawer.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainFragment != null) {
            mainFragment.onShow();
        }
    }

    /** The home key: the home fragment refreshes its promoted app slots (HomeKeyReceiver). */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Intent intent = new Intent(getPackageName() + ".homekey.pressed");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Back leaves delete mode first (the grid listens to "<pkg>.action.dele"), then closes the
     * user centre, then goes to the home page's own back handling, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (deleteMode) {
            Intent intent = new Intent(getPackageName() + ".action.dele");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            setEditMode(false);
            return;
        }
        if (drawer.isDrawerOpen(Gravity.START)) {
            showTab(false);
            return;
        }
        if (mainFragment != null && mainFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public SharedPreferences getPreferences() {
        return prefs;
    }

    public Fragment getMainFragment() {
        return mainFragment;
    }

    public Fragment getUserFragment() {
        return userFragment;
    }

    /** The home page: the user centre only slides over it. */
    public Fragment getCurrentFragment() {
        return mainFragment;
    }

    /** The home fragment registers itself on resume (a restored instance replaces the old one). */
    public void registerFragment(Fragment fragment) {
        if (fragment instanceof MainFragment) {
            mainFragment = (MainFragment) fragment;
        }
    }

    public void setEditMode(boolean editMode) {
        deleteMode = editMode;
    }

    @Override
    public void setDeleteMode(boolean deleteMode) {
        setEditMode(deleteMode);
    }

    @Override
    public void setDeleteState(boolean deleteState) {
        setEditMode(deleteState);
    }

    /**
     * Full screen layout after the splash: the status bar shows again, and the content is laid out
     * under it with the bar in its own colour (setTitleBarColor). False brings the splash's full
     * screen back.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Colours the status bar with the colour resource; 0 leaves it as it is. */
    public void setTitleBarColor(Activity activity, int colorResId) {
        if (colorResId != 0 && Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }
}
