package com.mibelor.maid.main.model;

/**
 * A registered plugin, looked up by its key.
 */
public class PluginEntry {
    private final String key;

    public PluginEntry(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
