package com.galtenor.dualaid;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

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

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        V view = (V) activity.findViewById(id);
        assertNotNull(name, view);
        return view;
    }
}
