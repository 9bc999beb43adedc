package com.mibelor.maid.main.model;

/**
 * Name (package name) and type of a plugin.
 */
public class PluginInfo {
    private final String name;
    private final String type;

    public PluginInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
