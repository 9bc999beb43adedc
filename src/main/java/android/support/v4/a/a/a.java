/*
 * Picks one implementation of the nested interface b once, in the static initializer, according to
 * SDK level, and sends both public static a methods through it. Each subclass inherits the levels
 * below it and overrides only what changes. Below 17 both calls return false. From 17 the
 * two-argument call goes to c.a, from 19 the one-argument call also goes to d.a, and from 23 the
 * two-argument call switches to b.a.
 */
package android.support.v4.a.a;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;

public final class a {
    /**
     * Assigned exactly once in the static block and never reassigned, so it is non-null whenever a
     * public method runs.
     */
    static final b a;

    interface b {
        boolean a(Drawable drawable);

        boolean a(Drawable drawable, int i);
    }

    /**
     * Base level: both methods return false without touching the drawable.
     */
    static class a_2 implements b {
        a_2() {
        }

        public boolean a(Drawable drawable) {
            return false;
        }

        public boolean a(Drawable drawable, int layoutDirection) {
            return false;
        }
    }

    static class c extends a_2 {
        c() {
        }
    }

    static class d extends c {
        d() {
        }

        public boolean a(Drawable drawable, int layoutDirection) {
            return android.support.v4.a.a.c.a(drawable, layoutDirection);
        }
    }

    static class e extends d {
        e() {
        }

        public boolean a(Drawable drawable) {
            return android.support.v4.a.a.d.a(drawable);
        }
    }

    static class f extends e {
        f() {
        }
    }

    static class g extends f {
        g() {
        }

        public boolean a(Drawable drawable, int layoutDirection) {
            return android.support.v4.a.a.b.a(drawable, layoutDirection);
        }
    }

    static {
        // Checks run from the highest level down, so the first match wins; e.g. SDK 22 fails the
        // 23 test and gets f, which behaves exactly like e.
        if (Build.VERSION.SDK_INT >= 23) {
            a = new g();
        } else if (Build.VERSION.SDK_INT >= 21) {
            a = new f();
        } else if (Build.VERSION.SDK_INT >= 19) {
            a = new e();
        } else if (Build.VERSION.SDK_INT >= 17) {
            a = new d();
        } else if (Build.VERSION.SDK_INT >= 11) {
            a = new c();
        } else {
            a = new a_2();
        }
    }

    public static boolean a(@NonNull Drawable drawable) {
        return a.a(drawable);
    }

    public static boolean a(@NonNull Drawable drawable, int layoutDirection) {
        return a.a(drawable, layoutDirection);
    }
}
