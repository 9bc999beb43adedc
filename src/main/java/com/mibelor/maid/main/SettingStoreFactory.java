package com.mibelor.maid.main;

/**
 * Hands out the one counter store (StatisticsBySpImpl). Callers run its init(Context) before use.
 */
public class SettingStoreFactory {
    private static SettingStore store;

    public static synchronized SettingStore getInstance() {
        if (store == null) {
            store = new StatisticsBySpImpl();
        }
        return store;
    }

    public static SettingStore get() {
        return getInstance();
    }

    public static SettingStore getStore() {
        return getInstance();
    }

    public static SettingStore create() {
        return getInstance();
    }

    public static SettingStore getStatistics() {
        return getInstance();
    }
}
