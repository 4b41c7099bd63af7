/*
 * Listener for plugin install, uninstall and update events; a forced update reports back through
 * the nested ICallback with a file path, or null on failure.
 */
package com.galtavia.openability.sdk.i;

import com.galtavia.openability.sdk.plugin.Plugin;
import com.galtavia.openability.sdk.plugin.config.PluginInfo;

/**
 * 插件事件: 安装, 卸载, 升级
 */
public interface IPluginEvent {

    void pluginInstalled(Plugin plugin);

    void pluginUnInstall(Plugin plugin);

    void pluginUpDataIfNeed(PluginInfo pluginInfo);

    void pluginForceUpDataIfNeed(PluginInfo pluginInfo, ICallback callback);

    interface ICallback {
        /**
         * @param path 插件文件路径, 失败时为null
         */
        void onFinished(String path);
    }
}
