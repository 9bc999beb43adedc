// Stand-in for the bridge to an "ffh" companion engine app. Events are passed to the engine's
// content provider ("content://<engine>:MultiContentProvider", method = the event type, extras pkg and
// uid); with no engine installed nothing answers. It remembers which engine the current screen uses.
package com.mibelor.maid.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mibelor.maid.ApkInfoHelper;

public class FfhBridge {

    // Tags a request as coming from the app.
    public interface Marker {
    }

    private String engine;
    private Context screen;

    public void handleNewsEvent(Marker marker, String type, String engine, String pkg, int uid, Context context) {
        String target = TextUtils.isEmpty(engine) ? this.engine : engine;
        if (context == null || TextUtils.isEmpty(target)) {
            return;
        }
        Intent params = new Intent();
        params.putExtra("pkg", pkg);
        params.putExtra("uid", uid);
        params.putExtra("spkg", context.getPackageName());
        ApkInfoHelper.callProvider(context, type, target, params);
    }

    public void onContextReady(String engine, Context screen) {
        this.engine = engine;
        this.screen = screen;
    }

    public void onContextDestroyed(Context context) {
        if (screen == context) {
            screen = null;
            engine = null;
        }
    }
}
