/*
 * Static, synchronized map of installed plugins keyed by aliasName; saving a plugin whose alias is
 * already present replaces the earlier entry, and remove drops the entry by alias.
 */
package com.galtavia.openability.sdk.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前进程中已安装的插件
 */
public final class PluginStore {

    private static final Map<String, Plugin> plugins = new HashMap<>();

    public static synchronized void save(Plugin plugin) {
        plugins.put(plugin.aliasName, plugin);
    }

    public static synchronized Plugin get(String pluginName) {
        return plugins.get(pluginName);
    }

    public static synchronized void remove(Plugin plugin) {
        plugins.remove(plugin.aliasName);
    }
}
