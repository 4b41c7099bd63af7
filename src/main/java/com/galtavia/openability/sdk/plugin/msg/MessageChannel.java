package com.galtavia.openability.sdk.plugin.msg;

import com.galtavia.openability.sdk.i.IMessageCallback;
import com.galtavia.openability.sdk.i.IPluginMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Channels are kept per plugin name and live for the life of the process.
 */
public class MessageChannel implements IPluginMessage {

    private static Map<String, IPluginMessage> channels = new HashMap<>();

    private static byte[] lock = new byte[0];

    public static IPluginMessage getChannel(String pluginName) {
        // Every access to the shared map goes through this lock, so two callers never create
        // separate channels for the same plugin name.
        synchronized (lock) {
            IPluginMessage iPluginMessage;
            if (channels.containsKey(pluginName)) {
                iPluginMessage = channels.get(pluginName);
            } else {
                // A channel is created on first request, and the same instance is returned
                // afterwards. A null plugin name is also accepted as a key.
                iPluginMessage = new MessageChannel();
                channels.put(pluginName, iPluginMessage);
            }
            return iPluginMessage;
        }
    }

    @Override
    public int dispatchMessage(PluginIntent pluginIntent, IMessageCallback callback) {
        // Instances hold no state of their own, so every channel routes to the same static
        // dispatcher.
        return MessageDispatcher.dispatch(pluginIntent, callback);
    }
}
