package com.galtenor.dualaid;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

/** Opens screens from the intents the app sends (implicit ones resolved through the manifest). */
public final class Screens {
    private Screens() {
    }

    public static <T extends Activity> T open(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = AppRun.app().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return AppRun.<T>follow(intent).get();
    }

    /**
     * Forgets the prefs PrefsUtil caches and the pay and VIP answers PayUtil and VipManager keep for a while
     * (Robolectric keeps static state from test to test).
     */
    public static void forgetCachedState() throws Exception {
        java.lang.reflect.Field cache = Class.forName("com.mibelor.maid.main.PrefsUtil").getDeclaredField("spCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        java.lang.reflect.Field prefs = Class.forName("com.mibelor.maid.main.model.PayUtil").getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        String[][] fields = {{"com.mibelor.maid.main.model.PayUtil", "lastCheckTime"},
                {"com.mibelor.maid.main.model.PayUtil", "lastPayCheckTime"}, {"com.galtenor.kxqp.pay.VipManager", "lastCheckTime"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.setLong(null, 0L);
        }
    }

    /** Whether an activity of pkg was started (other started activities are passed over). */
    public static boolean launched(String pkg) {
        for (Intent next = AppRun.nextActivity(); next != null; next = AppRun.nextActivity()) {
            if (next.getComponent() != null && pkg.equals(next.getComponent().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        V view = (V) activity.findViewById(id);
        assertNotNull(name, view);
        return view;
    }
}
