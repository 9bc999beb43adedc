package com.mibelor.maid.main;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves while they live.
 */
public class ActivityRegistry {
    private static ActivityRegistry instance;
    private final List<Context> contexts = new ArrayList<Context>();

    private ActivityRegistry() {
    }

    public static synchronized ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    public synchronized void register(Context context) {
        if (context != null && !contexts.contains(context)) {
            contexts.add(context);
        }
    }

    public synchronized void unregister(Context context) {
        contexts.remove(context);
    }
}
