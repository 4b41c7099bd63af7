package com.galtavia.openability.sdk.plugin.config;

/**
 * 单个插件的配置
 */
public class PluginInfo {

    public String pluginName;
    public String pluginVer;
    /**
     * 0: 未安装, 1: 禁用, 2: 可升级, 3: 强制升级
     */
    public String status;
    public String downloadUrl;
    /**
     * 插件中接收消息的类(实现IPluginMessage)
     */
    public String pluginClass;
    /**
     * 运行时: 是否正在下载
     */
    public boolean isStartDownload;
}
