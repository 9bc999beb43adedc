package com.mibelor.maid;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.dualaid.AppRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** An app installed on the device (a real, tiny APK: com.example.chat, "Chat", version 7) and fresh engine state. */
final class CloneFixture {
    static final String PKG = "com.example.chat";

    private CloneFixture() {
    }

    /** Forgets what the app's singletons kept from an earlier test (Robolectric keeps static state). */
    static void reset() throws Exception {
        AppRun.forgetSingletons();
        PlatformSdk.getInstance().sdkInit(AppRun.app());
    }

    /** Installs the app with a launcher activity; returns its APK path. */
    static String installApp() throws Exception {
        return installApp(7);
    }

    /** Installs (or updates to) the given version, each version at its own APK path. */
    static String installApp(int version) throws Exception {
        File apk = new File(AppRun.app().getFilesDir(), "chat-" + version + ".apk");
        InputStream in = CloneFixture.class.getResourceAsStream("chat.apk");
        FileOutputStream out = new FileOutputStream(apk);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionName = "1." + version;
        pi.versionCode = version;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.publicSourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(AppRun.app().getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(main, filter);
        return apk.getPath();
    }

    /** The device's home app (every device has one; the shortcut code asks for it). */
    static void installLauncher() {
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(home, filter);
    }
}
