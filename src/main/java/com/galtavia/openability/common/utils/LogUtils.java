/*
 * Forwards error and info messages to android.util.Log under the caller's tag.
 */
package com.galtavia.openability.common.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public final class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
