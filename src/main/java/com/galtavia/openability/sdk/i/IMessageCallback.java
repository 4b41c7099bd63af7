/*
 * Callback through which a plugin replies with a code and a message.
 */
package com.galtavia.openability.sdk.i;

/**
 * 插件对消息的应答
 */
public interface IMessageCallback {

    void onResult(int code, String message);
}
