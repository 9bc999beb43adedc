package com.galtenor.kxqp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import com.galtenor.dualaid.AppRun;
import com.mibelor.maid.main.AddAppActivity;
import com.mibelor.maid.main.model.ResourceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {
    static void installApp(String pkg, String label) throws Exception {
        java.io.File apk = new java.io.File(AppRun.app().getCacheDir(), pkg + ".apk");
        apk.createNewFile();
        ShadowPackageManager pm = shadowOf(AppRun.app().getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 1;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.name = label;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = apk.getPath();
        pm.installPackage(pi);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, f);
    }

    static ActivityController<MainActivity> home() {
        Intent i = new Intent().setComponent(new ComponentName(AppRun.app(), "com.galtenor.kxqp.ui.MainActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("startMode", false).putExtra("from", "hello");
        return AppRun.follow(i);
    }

    @Test
    public void opens() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppRun.roomyStorage();
        installApp("com.example.chat", "Chat");
        ActivityController<MainActivity> c = home();
        AppRun.idle(1500);
        MainActivity a = c.get();
        a.findViewById(ResourceUtil.getId(a, "m_add")).performClick();
        Intent next = AppRun.nextActivity();
        assertEquals(AddAppActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AddAppActivity> add = AppRun.follow(next);
        AppRun.idle(1000);
        ListView lv = add.get().findViewById(ResourceUtil.getId(a, "add_game_lv"));
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        AppRun.idle(3000);
        AppRun.screenshot(a, "home");
    }
}
