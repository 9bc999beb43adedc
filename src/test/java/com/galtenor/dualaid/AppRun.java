package com.galtenor.dualaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.galtenor.backend.Backend;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.HelloActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app the way the system does under Robolectric: launcher intent, started activities, the backend. */
public final class AppRun {
    private AppRun() {
    }

    private static Application withSystemApps;

    /**
     * The application, which refuses (as a phone does) to start an activity that nothing declares; the phone's own
     * installer, permission dialog, device-admin and notification settings, chooser, dialer and gallery answer their
     * intents.
     */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        if (withSystemApps != app) {
            withSystemApps = app;
            systemActivity("com.android.packageinstaller", "InstallStart", Intent.ACTION_VIEW,
                    "application/vnd.android.package-archive");
            systemActivity(app.getPackageManager().getPermissionControllerPackageName(), "GrantPermissionsActivity",
                    "android.content.pm.action.REQUEST_PERMISSIONS", null);
            systemActivity("com.android.settings", "DeviceAdminAdd", DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, null);
            systemActivity("android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null);
            systemActivity("com.android.dialer", "DialtactsActivity", Intent.ACTION_DIAL, "tel");
            systemActivity("com.android.gallery3d", "Gallery", Intent.ACTION_PICK, "content");
            systemActivity("com.android.settings", "Settings$AppNotificationSettingsActivity",
                    Settings.ACTION_APP_NOTIFICATION_SETTINGS, null);
        }
        return app;
    }

    private static void systemActivity(String pkg, String name, String action, String type) {
        ComponentName component = new ComponentName(pkg, name.contains(".") ? name : pkg + "." + name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null && !type.contains("/")) {
            filter.addDataScheme(type); // a scheme only, as the dialer's tel:
        } else if (type != null) {
            filter.addDataScheme("file");
            filter.addDataScheme("content");
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
        }
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Gives /data and the external storage 4 GB free (HelloActivity stops below 50 MB). */
    public static void roomyStorage() {
        storage(4L << 30);
    }

    public static void storage(long freeBytes) {
        long blocks = freeBytes / 4096;
        ShadowStatFs.registerStats("/data", (int) Math.max(blocks, 1), (int) blocks, (int) blocks);
        ShadowStatFs.registerStats(app().getFilesDir(), (int) Math.max(blocks, 1), (int) blocks, (int) blocks);
        File ext = app().getExternalFilesDir(null);
        if (ext != null) {
            ShadowStatFs.registerStats(ext, (int) Math.max(blocks, 1), (int) blocks, (int) blocks);
        }
    }

    /**
     * Forgets what the app's singletons kept from an earlier test, as a new process would (Robolectric keeps static
     * state): the instances and contexts they hold, PlatformSdk's highest space and PrefsUtil's cached prefs.
     */
    public static void forgetSingletons() throws Exception {
        String[] holders = {"com.mibelor.maid.main.PluginManager", "com.mibelor.maid.PlatformSdk",
                "com.mibelor.maid.VersionManager", "com.mibelor.maid.ApkInfoHelper", "com.galtenor.kxqp.ui.InitialData",
                "com.mibelor.maid.main.ArmAppManager", "com.mibelor.maid.core.ArmContext",
                "com.mibelor.maid.main.model.LaunchWindowAnimation", "com.mibelor.maid.main.VersionInfo",
                "com.mibelor.maid.main.model.ShareUtil"};
        for (String name : holders) {
            Class<?> type = Class.forName(name);
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getType() == type || f.getType() == Context.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        PlatformSdk.maxUid = -1;
        Field cache = Class.forName("com.mibelor.maid.main.PrefsUtil").getDeclaredField("spCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void startBackend() throws Exception {
        Backend.start();
    }

    public static void stopBackend() {
        Backend.stop();
    }

    /** The intent the launcher sends. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), HelloActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts HelloActivity from the launcher intent (created, started, resumed, visible). */
    public static ActivityController<HelloActivity> launch() {
        return Robolectric.buildActivity(HelloActivity.class, launcherIntent()).setup();
    }

    /**
     * Starts HelloActivity from the launcher intent and runs the download service it starts as the system would: its
     * sync stores the server's settings; returns once the sync has scheduled its next run.
     */
    public static ActivityController<HelloActivity> launchAndSync() {
        roomyStorage();
        ReflectionHelpers.setStaticField(HelloActivity.class, "serviceStarted", false);
        ActivityController<HelloActivity> hello = launch();
        idle(300);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.btn_agree_continue) != null) {
            privacy.findViewById(R.id.btn_agree_continue).performClick();
        }
        runService(".action.init");
        runService(".action.downloadcomp");
        final AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        if (!idleUntil(20000, () -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("checkPeriod", false)))) {
            throw new AssertionError("the sync did not end");
        }
        return hello;
    }

    private static void runService(String actionSuffix) {
        Intent found = null;
        long end = System.currentTimeMillis() + 10000;
        while (found == null && System.currentTimeMillis() < end) {
            idle(50);
            for (Intent intent; found == null && (intent = nextService()) != null; ) {
                found = intent.getAction() != null && intent.getAction().endsWith(actionSuffix) ? intent : null;
            }
        }
        if (found == null) {
            throw new AssertionError("no service started for " + actionSuffix);
        }
        try {
            String type = app().getPackageManager().resolveService(found, 0).serviceInfo.name;
            Robolectric.buildService(Class.forName(type).asSubclass(Service.class), found).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given time, letting background threads work in between. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(10);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the condition holds or the timeout passes; returns whether it held. */
    public static boolean idleUntil(long timeoutMillis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(20);
        }
    }

    /** The next activity intent the app started, or null. */
    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next service intent the app started, or null. */
    public static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }

    /** Builds and shows the activity the intent names, as the system would after startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no class for " + intent, e);
        }
    }

    /** Draws the activity's window into target/<name>.png (tests that call it use GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("user.dir"), "target/" + name + ".png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        return out;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
