/*
 * Lazily created singleton holding a single IPluginEvent listener; setPluginEvent replaces any
 * earlier one, and getPluginEvent returns null until one is set.
 */
package com.galtavia.openability.sdk.plugin.config;

import com.galtavia.openability.sdk.i.IPluginEvent;

/**
 * 插件事件监听的持有者
 */
public final class PluginEventManager {

    private static PluginEventManager instance;
    private IPluginEvent pluginEvent;

    private PluginEventManager() {
    }

    public static PluginEventManager getInstance() {
        // Synchronizing on the class keeps concurrent first callers from creating two managers.
        synchronized (PluginEventManager.class) {
            if (instance == null) {
                instance = new PluginEventManager();
            }
        }
        return instance;
    }

    public void setPluginEvent(IPluginEvent pluginEvent) {
        this.pluginEvent = pluginEvent;
    }

    public IPluginEvent getPluginEvent() {
        return pluginEvent;
    }
}
