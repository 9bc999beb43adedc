/*
 * Wraps an untyped record object and passes each setter to the static helper a, which is picked
 * once by SDK level. Levels stack by inheritance. Below 14, e ignores every call and creation
 * yields null. From 14, creation and six setters go through m, and from 15 f and g go through n.
 * Level 16 behaves like 15. Instance setters do not map to helper methods of the same letter, so
 * check the mapping before editing. Equality and hashing follow the wrapped record.
 */
package android.support.v4.view.a;

import android.os.Build;

public class l {
    private static final c a;
    /**
     * The wrapped record; it is null when created by a() below SDK 14, and then every setter
     * passes null to e, which ignores it.
     */
    private final Object b;

    interface c {
        Object a();

        void a(Object obj, int i);

        void a(Object obj, boolean z);

        void b(Object obj, int i);

        void c(Object obj, int i);

        void d(Object obj, int i);

        void e(Object obj, int i);

        void f(Object obj, int i);

        void g(Object obj, int i);
    }

    static class e implements c {
        e() {
        }

        public Object a() {
            return null;
        }

        public void a(Object record, boolean scrollable) {
        }

        public void a(Object record, int value) {
        }

        public void b(Object record, int value) {
        }

        public void c(Object record, int value) {
        }

        public void d(Object record, int value) {
        }

        public void e(Object record, int value) {
        }

        public void f(Object record, int value) {
        }

        public void g(Object record, int value) {
        }
    }

    static class a extends e {
        a() {
        }

        public Object a() {
            return m.a();
        }

        public void a(Object record, boolean scrollable) {
            m.a(record, scrollable);
        }

        public void a(Object record, int value) {
            m.a(record, value);
        }

        public void b(Object record, int value) {
            m.b(record, value);
        }

        public void c(Object record, int value) {
            m.c(record, value);
        }

        public void d(Object record, int value) {
            m.d(record, value);
        }

        public void e(Object record, int value) {
            m.e(record, value);
        }
    }

    static class b extends a {
        b() {
        }

        public void f(Object record, int value) {
            n.a(record, value);
        }

        public void g(Object record, int value) {
            n.b(record, value);
        }
    }

    /**
     * Adds nothing to b, so SDK 16 and SDK 15 behave the same.
     */
    static class d extends b {
        d() {
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= 16) {
            a = new d();
        } else if (Build.VERSION.SDK_INT >= 15) {
            a = new b();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new a();
        } else {
            a = new e();
        }
    }

    @Deprecated
    public l(Object record) {
        this.b = record;
    }

    /**
     * From SDK 14 this wraps a fresh record from m.a(); below that it wraps null.
     */
    public static l a() {
        return new l(a.a());
    }

    public void a(boolean scrollable) {
        a.a(this.b, scrollable);
    }

    public void a(int value) {
        // Goes to helper b, which on 14+ is setItemCount.
        a.b(this.b, value);
    }

    public void b(int value) {
        // Goes to helper a, which on 14+ is setFromIndex.
        a.a(this.b, value);
    }

    public void c(int value) {
        // Goes to helper e, which on 14+ is setToIndex.
        a.e(this.b, value);
    }

    public void d(int value) {
        // Goes to helper c, which on 14+ is setScrollX.
        a.c(this.b, value);
    }

    public void e(int value) {
        // Goes to helper d, which on 14+ is setScrollY.
        a.d(this.b, value);
    }

    public void f(int value) {
        // Delegated to n.a from SDK 15; below 15 it does nothing.
        a.f(this.b, value);
    }

    public void g(int value) {
        a.g(this.b, value);
    }

    public int hashCode() {
        // A null record hashes to 0, which matches equals treating two null-wrapping instances as
        // equal.
        return this.b == null ? 0 : this.b.hashCode();
    }

    public boolean equals(Object other) {
        boolean result = true;
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance is never equal to a plain l.
        if (getClass() != other.getClass()) {
            return false;
        }
        l other2 = (l) other;
        // Two wrappers of null are equal, and a null record never equals a non-null one.
        if (this.b == null) {
            if (other2.b != null) {
                result = false;
            }
            return result;
        }
        return this.b.equals(other2.b);
    }
}
