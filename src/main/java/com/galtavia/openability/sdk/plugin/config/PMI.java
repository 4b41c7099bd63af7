/*
 * Eager singleton whose public plugins list is filled from config JSON; getPluginInfo scans that
 * list in order for the first entry whose pluginName matches.
 */
package com.galtavia.openability.sdk.plugin.config;

import java.util.List;

/**
 * 插件配置(oab_pluginconfig), 由配置json填充
 */
public final class PMI {

    private static final PMI instance = new PMI();

    public List<PluginInfo> plugins;

    private PMI() {
    }

    public static PMI getInstance() {
        return instance;
    }

    /**
     * @param pluginName 插件名称
     * @return 插件配置, 配置中无该插件时为null
     */
    public PluginInfo getPluginInfo(String pluginName) {
        if (plugins != null) {
            for (PluginInfo info : plugins) {
                // Entries with a null name are skipped, and a null query matches nothing.
                if (info.pluginName != null && info.pluginName.equals(pluginName)) {
                    return info;
                }
            }
        }
        return null;
    }
}
