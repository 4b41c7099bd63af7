/*
 * Lazily created singleton that looks up a plugin's status in the PMI config and hands the status,
 * the name and the callback to PluginStateDispatcher.
 */
package com.galtavia.openability.sdk.plugin;

import com.galtavia.openability.sdk.i.IPluginCallback;
import com.galtavia.openability.sdk.plugin.config.PMI;
import com.galtavia.openability.sdk.plugin.config.PluginInfo;

/**
 * 插件管理: 按配置中的状态安装插件
 */
public final class PluginManager {

    private static PluginManager instance;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        // The lock makes concurrent first calls share one instance.
        synchronized (PluginManager.class) {
            if (instance == null) {
                instance = new PluginManager();
            }
        }
        return instance;
    }

    /**
     * 安装插件
     *
     * @param pluginName 插件别名
     * @param callback   安装结果回调
     */
    public void install(String pluginName, IPluginCallback callback) {
        PluginInfo info = PMI.getInstance().getPluginInfo(pluginName);
        // 配置中无该插件或无状态时按未知状态处理
        String status = info == null || info.status == null ? "" : info.status;
        // Because an empty string is passed in place of null, the dispatcher is never given a null
        // status.
        PluginStateDispatcher.dispatchStatus(status, pluginName, callback);
    }
}
