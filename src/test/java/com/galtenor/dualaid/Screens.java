package com.galtenor.dualaid;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.PluginManager;

import java.io.File;

import org.robolectric.Shadows;

/** Opens screens from the intents the app sends (implicit ones resolved through the manifest). */
final class Screens {
    private Screens() {
    }

    static <T extends Activity> T open(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = AppRun.app().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return AppRun.<T>follow(intent).get();
    }

    /** Installs a launchable app and adds it to space uid the way the app records an added clone. */
    static void addClone(String pkg, String label, int uid, String... permissions) throws Exception {
        File apk = new File(AppRun.app().getCacheDir(), pkg + ".apk");
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {main};
        Shadows.shadowOf(AppRun.app().getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = main;
        Shadows.shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(launch, resolve);
        VersionManager.getInstance().setContext(AppRun.app());
        VersionManager.getInstance().getGameRecord(pkg, uid);
        PluginManager.getInstance().attach(AppRun.app());
        PluginManager.getInstance().installApp(uid, pkg, 0x80000000); // the engine holds the installed package

    }

    /** Whether an activity of pkg was started (other started activities are passed over). */
    static boolean launched(String pkg) {
        for (Intent next = AppRun.nextActivity(); next != null; next = AppRun.nextActivity()) {
            if (next.getComponent() != null && pkg.equals(next.getComponent().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        V view = (V) activity.findViewById(id);
        assertNotNull(name, view);
        return view;
    }
}
