/*
 * Routes a PluginIntent to its target plugin. The plugin's class loader and the pluginClass name
 * from the PMI config are looked up, one receiver of that class is created per loader and cached,
 * and the receiver's dispatchMessage result is returned. When no receiver can be had, 126 is
 * returned instead.
 */
package com.galtavia.openability.sdk.plugin.msg;

import com.galtavia.openability.common.utils.LogUtils;
import com.galtavia.openability.sdk.i.IMessageCallback;
import com.galtavia.openability.sdk.i.IPluginMessage;
import com.galtavia.openability.sdk.plugin.PluginClassLoader;
import com.galtavia.openability.sdk.plugin.config.PMI;
import com.galtavia.openability.sdk.plugin.config.PluginInfo;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 把消息交给目标插件的接收者
 */
public final class MessageDispatcher {

    private static final String logTag = MessageDispatcher.class.getSimpleName();
    /**
     * 目标插件未加载或无接收者
     */
    private static final int NOT_LOADED = 126;
    /**
     * 每个插件类加载器一个接收者, 重新加载后创建新的接收者
     */
    private static final Map<ClassLoader, IPluginMessage> receivers = new WeakHashMap<>();

    public static int dispatch(PluginIntent pluginIntent, IMessageCallback callback) {
        IPluginMessage receiver = getReceiver(pluginIntent.target);
        if (receiver == null) {
            return NOT_LOADED;
        }
        return receiver.dispatchMessage(pluginIntent, callback);
    }

    private static synchronized IPluginMessage getReceiver(String pluginName) {
        ClassLoader loader = PluginClassLoader.getClassLoader(pluginName);
        PluginInfo info = PMI.getInstance().getPluginInfo(pluginName);
        // A missing loader, config entry or class name each count as not loaded.
        if (loader == null || info == null || info.pluginClass == null) {
            LogUtils.e(logTag, "插件: " + pluginName + " 未加载");
            return null;
        }
        IPluginMessage receiver = receivers.get(loader);
        if (receiver == null) {
            // On failure nothing is cached, so the next dispatch tries again and returns 126 until
            // then.
            try {
                receiver = (IPluginMessage) loader.loadClass(info.pluginClass).getDeclaredConstructor().newInstance();
                receivers.put(loader, receiver);
            } catch (Exception e) {
                LogUtils.e(logTag, "插件: " + pluginName + " 无消息接收者 reason: " + e);
            }
        }
        return receiver;
    }
}
