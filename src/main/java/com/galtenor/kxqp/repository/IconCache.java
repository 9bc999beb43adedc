package com.galtenor.kxqp.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of app icons, keyed by icon path (or package name plus uid), sized to an eighth
 * of the VM's memory.
 */
public class IconCache {

    private static IconCache instance;

    private final LruCache<String, Bitmap> cache;

    private IconCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized IconCache getInstance(Context context) {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    public static IconCache get(Context context) {
        return getInstance(context);
    }

    public Bitmap getIcon(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    public Bitmap getBitmap(String key) {
        return getIcon(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    /** Drops the icon stored under key and, when given, the one under otherKey. */
    public void removeIcon(String key, String otherKey) {
        if (key != null) {
            cache.remove(key);
        }
        if (otherKey != null) {
            cache.remove(otherKey);
        }
    }
}
