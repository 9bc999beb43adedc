/*
 * Static adapters from an untyped Object to AccessibilityRecord, used by the SDK 14+ helpers in l
 * so that l itself never names the type. Each setter casts its argument, so passing anything other
 * than an AccessibilityRecord throws ClassCastException.
 */
package android.support.v4.view.a;

import android.annotation.TargetApi;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityRecord;

@TargetApi(14)
@RequiresApi(14)
class m {
    public static Object a() {
        // Takes a record from the platform pool, which may be a recycled instance.
        return AccessibilityRecord.obtain();
    }

    public static void a(Object record, boolean scrollable) {
        ((AccessibilityRecord) record).setScrollable(scrollable);
    }

    public static void a(Object record, int value) {
        ((AccessibilityRecord) record).setFromIndex(value);
    }

    public static void b(Object record, int value) {
        ((AccessibilityRecord) record).setItemCount(value);
    }

    public static void c(Object record, int value) {
        ((AccessibilityRecord) record).setScrollX(value);
    }

    public static void d(Object record, int value) {
        ((AccessibilityRecord) record).setScrollY(value);
    }

    public static void e(Object record, int value) {
        ((AccessibilityRecord) record).setToIndex(value);
    }
}
