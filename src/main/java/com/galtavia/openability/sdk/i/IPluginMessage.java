/*
 * Plugin-side receiver that handles a PluginIntent and returns an integer result.
 */
package com.galtavia.openability.sdk.i;

import com.galtavia.openability.sdk.plugin.msg.PluginIntent;

/**
 * 插件消息接收者
 */
public interface IPluginMessage {

    int dispatchMessage(PluginIntent pluginIntent, IMessageCallback callback);
}
