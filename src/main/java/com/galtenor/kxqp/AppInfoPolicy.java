package com.galtenor.kxqp;

/**
 * Whether app lists may skip loading labels and icons from the package manager and rely on the
 * cached values alone.
 */
public class AppInfoPolicy {
    // labels and icons are always loaded when the cache has none
    private static final boolean SKIP_LOADING = false;

    public static boolean skipLoading() {
        return SKIP_LOADING;
    }
}
