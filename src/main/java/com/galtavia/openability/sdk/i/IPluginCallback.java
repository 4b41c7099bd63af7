/*
 * Receives an install result code and the installed plugin.
 */
package com.galtavia.openability.sdk.i;

import com.galtavia.openability.sdk.plugin.Plugin;

/**
 * 插件安装结果回调
 */
public interface IPluginCallback {

    void onFinished(int code, Plugin plugin);
}
