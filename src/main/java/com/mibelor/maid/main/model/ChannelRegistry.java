package com.mibelor.maid.main.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps two lookup tables: plugin entries by key and plugin info by name. A later put with the
 * same key replaces the earlier value.
 */
public class ChannelRegistry {
    Map<String,PluginEntry> pluginsByKey=  new HashMap<String,PluginEntry>();
    Map<String,PluginInfo> pluginInfosByName= new HashMap<String,PluginInfo>();

    ChannelRegistry(){}

    public PluginEntry getPlugin(String key){
        return pluginsByKey.get(key);
    }

    void putPluginInfo(PluginInfo info){
        pluginInfosByName.put(info.getName(),info);
    }

    void putPlugin(PluginEntry entry){
        pluginsByKey.put(entry.getKey(),entry);
    }

    public PluginInfo getPluginInfo(String packageName){
        return pluginInfosByName.get(packageName);
    }

    List<String> listPluginNames(String type){
        List<String> pluginNames=new ArrayList<>();
        for (PluginInfo info:pluginInfosByName.values()){
            // Every stored info needs a non-null type. Result order follows the HashMap and is
            // unspecified.
            if(info.getType().equals(type)){
                pluginNames.add(info.getName());
            }
        }
        return pluginNames;
    }
}
