/*
 * Posts a callback to the main looper after the given delay, so onDelay always runs on the main
 * thread.
 */
package com.galtavia.openability.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程延时执行
 */
public final class DelayUtils {

    public static void runDelayed(final DelayCallback callback, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onDelay();
            }
        }, delayMillis);
    }

    public interface DelayCallback {
        void onDelay();
    }
}
