/*
 * Start-up request; its one field is the host app's Context.
 */
package com.galtavia.openability.sdk.openapi;

import android.content.Context;

/**
 * 初始化请求对象
 */
public class OABRequest {

    public Context context;
}
