// Stand-in for the virtualisation engine's app acceleration (network speed-up of a clone). No
// acceleration runs: accelerate answers at once with result 0, so the caller launches the app.
package com.mibelor.maid.main;

import android.content.Context;

public class Accelerator {

    public interface AccelerationCallback {
        void onResult(int result);
    }

    public void init(Context context) {
    }

    public void accelerate(String packageName, AccelerationCallback callback) {
        if (callback != null) {
            callback.onResult(0);
        }
    }
}
