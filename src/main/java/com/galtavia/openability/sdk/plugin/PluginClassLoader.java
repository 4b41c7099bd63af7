/*
 * Builds one DexClassLoader per plugin file and keeps it in a static map keyed by plugin alias, so
 * other code can look the loader up later by name. All three methods synchronize on the class, so
 * loading, unloading and lookup never interleave.
 */
package com.galtavia.openability.sdk.plugin;

import com.galtavia.openability.common.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * 插件的类加载器, 按插件别名保存
 */
public final class PluginClassLoader {

    private static final String logTag = PluginClassLoader.class.getSimpleName();
    private static final Map<String, ClassLoader> loaders = new HashMap<>();

    /**
     * 加载插件文件
     *
     * @param pluginName 插件别名
     * @param path       插件文件路径
     * @return 插件的类加载器, 文件不存在或创建失败时为null
     */
    public static synchronized ClassLoader loadPlugin(String pluginName, String path) {
        // A null path or one that is not a regular file yields null before any loader is made, so
        // no entry is stored.
        if (path == null || !new File(path).isFile()) {
            LogUtils.e(logTag, "插件: " + pluginName + " 文件不存在: " + path);
            return null;
        }
        try {
            ClassLoader loader = new DexClassLoader(path, null, null, PluginClassLoader.class.getClassLoader());
            // A second load under the same alias replaces the earlier loader in the map.
            loaders.put(pluginName, loader);
            return loader;
        } catch (Throwable e) {
            LogUtils.e(logTag, "插件: " + pluginName + " classloader创建失败 reason: " + e.getLocalizedMessage());
            return null;
        }
    }

    public static synchronized void unload(String pluginName) {
        loaders.remove(pluginName);
    }

    /**
     * @param pluginName 插件别名
     * @return 插件的类加载器, 未加载时为null
     */
    public static synchronized ClassLoader getClassLoader(String pluginName) {
        return loaders.get(pluginName);
    }
}
