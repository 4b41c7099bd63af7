/*
 * Message sent to a plugin: action name, target alias and Context.
 */
package com.galtavia.openability.sdk.plugin.msg;

import android.content.Context;

/**
 * 发给插件的消息
 */
public class PluginIntent {

    public String action;
    /**
     * 目标插件别名
     */
    public String target;
    public Context context;
}
