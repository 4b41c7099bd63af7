/*
 * Holds one process-wide Context set by attach; getContext returns null until attach has been
 * called.
 */
package com.galtavia.openability.sdk.plugin;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 插件框架持有的全局Context
 */
public final class PluginFramework {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void attach(Context context) {
        PluginFramework.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
