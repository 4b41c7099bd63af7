/*
 * Record of an installed plugin: file path, alias and version string.
 */
package com.galtavia.openability.sdk.plugin;

/**
 * 已安装的插件
 */
public class Plugin {

    /**
     * 插件文件路径
     */
    public String installPath;
    /**
     * 插件别名
     */
    public String aliasName;
    public String version;
}
