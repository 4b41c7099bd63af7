/*
 * Start-up result: numeric code, message text and error domain.
 */
package com.galtavia.openability.sdk.openapi;

/**
 * 初始化结果
 */
public class OABResponse {

    public int code;
    public String message;
    public String domain;
}
