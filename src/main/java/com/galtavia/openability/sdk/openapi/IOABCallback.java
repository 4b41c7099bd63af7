/*
 * Receives the OABResponse once SDK start-up has finished.
 */
package com.galtavia.openability.sdk.openapi;

/**
 * 初始化结果监听
 */
public interface IOABCallback {

    void onResponse(OABResponse response);
}
