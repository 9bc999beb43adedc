// Stand-in for the extra analytics report sent after a component update check: the report is only
// counted and logged, nothing leaves the device.
package com.galtenor.kxqp;

import android.content.Context;
import android.util.Log;

public class ExtraReporter {
    private static int reportCount;

    public void report(Context context) {
        reportCount++;
        Log.d("ExtraReporter", "report " + reportCount);
    }
}
