/*
 * Wraps a platform node-provider object behind i, whose four overridable node methods default to
 * null or false. The no-argument constructor asks the helper a, chosen by SDK level, to build that
 * object. From 16 to 18, j.a receives a callback that forwards three calls. From 19, k.a receives
 * a callback that also forwards b(int). Below 16 no object is built and a() returns null. Each
 * callback calls back into this i instance and unwraps the b nodes it gets with a(), so subclasses
 * only override the node methods.
 */
package android.support.v4.view.a;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class i {
    /**
     * Chosen once in the static block and shared by every instance.
     */
    private static final a a;
    /**
     * Either built from this instance by a.a(this) or adopted from the caller; it is what a()
     * hands out.
     */
    private final Object b;

    interface a {
        Object a(i compat);
    }

    static class d implements a {
        d() {
        }

        public Object a(i compat) {
            return null;
        }
    }

    private static class b extends d {
        b() {
        }

        /**
         * Forwards node lookup, text search and actions only; focus lookup is not bridged at this
         * level.
         */
        public Object a(final i compat) {
            return j.a(new j.a() {

                public Object a(int virtualViewId) {
                    android.support.v4.view.a.b node = compat.a(virtualViewId);
                    return node == null ? null : node.a();
                }

                public List<Object> a(String str, int virtualViewId) {
                    // A null list from compat is passed on as null rather than as an empty list.
                    List<android.support.v4.view.a.b> nodes = compat.a(str, virtualViewId);
                    if (nodes == null) {
                        return null;
                    }
                    // Builds a new list holding each node's a() result in the same order; e.g. two
                    // nodes give a two-element list.
                    List<Object> arrayList = new ArrayList<>();
                    int size = nodes.size();
                    for (int i = 0; i < size; i++) {
                        arrayList.add(nodes.get(i).a());
                    }
                    return arrayList;
                }

                public boolean a(int virtualViewId, int action, Bundle arguments) {
                    return compat.a(virtualViewId, action, arguments);
                }
            });
        }
    }

    private static class c extends d {
        c() {
        }

        public Object a(final i compat) {
            return k.a(new k.a() {

                public Object a(int virtualViewId) {
                    android.support.v4.view.a.b node = compat.a(virtualViewId);
                    return node == null ? null : node.a();
                }

                public List<Object> a(String str, int virtualViewId) {
                    List<android.support.v4.view.a.b> nodes = compat.a(str, virtualViewId);
                    if (nodes == null) {
                        return null;
                    }
                    List<Object> arrayList = new ArrayList<>();
                    int size = nodes.size();
                    for (int i = 0; i < size; i++) {
                        arrayList.add(nodes.get(i).a());
                    }
                    return arrayList;
                }

                public boolean a(int virtualViewId, int action, Bundle arguments) {
                    return compat.a(virtualViewId, action, arguments);
                }

                // Focus lookup, bridged only at level 19 and above; a null node gives null.
                public Object b(int focus) {
                    android.support.v4.view.a.b node = compat.b(focus);
                    return node == null ? null : node.a();
                }
            });
        }
    }

    /**
     * Passes this to the helper, so the callback it builds calls this instance's overridden
     * methods.
     */
    public i() {
        this.b = a.a(this);
    }

    /**
     * Adopts an existing provider object as it is and skips the bridge.
     */
    public i(Object accessibilityNodeProvider) {
        this.b = accessibilityNodeProvider;
    }

    /**
     * Default: no node for any id; subclasses override this and the three methods below.
     */
    @Nullable
    public android.support.v4.view.a.b a(int virtualViewId) {
        return null;
    }

    @Nullable
    public List<android.support.v4.view.a.b> a(String str, int virtualViewId) {
        return null;
    }

    @Nullable
    public android.support.v4.view.a.b b(int focus) {
        return null;
    }

    public boolean a(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public Object a() {
        return this.b;
    }

    static {
        // e.g. SDK 18 takes b without focus support, and SDK 19 or above takes c with it.
        if (Build.VERSION.SDK_INT >= 19) {
            a = new c();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new b();
        } else {
            a = new d();
        }
    }
}
