/*
 * STAND-IN for the OperationPlugin (outside code, not part of this SDK): the message receiver
 * named by the config's "pluginClass". It answers "initOperaPlugin" and refuses other actions.
 */
package com.galtavia.openability.operation;

import android.util.Log;

import com.galtavia.openability.sdk.i.IMessageCallback;
import com.galtavia.openability.sdk.i.IPluginMessage;
import com.galtavia.openability.sdk.plugin.msg.PluginIntent;

public class OperationPlugin implements IPluginMessage {

    public static final int SUCCESS = 0;
    public static final int REFUSED = -1;
    private static final String TAG = "OperationPlugin";

    public OperationPlugin() {
        Log.i(TAG, "receiver created");
    }

    @Override
    public int dispatchMessage(PluginIntent pluginIntent, IMessageCallback callback) {
        boolean known = "initOperaPlugin".equals(pluginIntent.action);
        int code = known ? SUCCESS : REFUSED;
        Log.i(TAG, "action " + pluginIntent.action + " -> " + code);
        if (callback != null) {
            callback.onResult(code, known ? "initialized" : "unknown action " + pluginIntent.action);
        }
        return code;
    }
}
