package com.galtavia.openability.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Builds plugin file paths inside the app-private oab_plugins folder; installed files are named
 * alias_version.dex, with the version taken from PluginFileUtils.
 */
public final class PluginPathUtils {

    /**
     * @return 插件仓库目录(应用私有目录)
     */
    public static String getPluginDir(Context context) {
        return context.getDir("oab_plugins", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * @return 插件仓库中该插件的文件路径, 未安装时为null
     */
    public static String getInstalledPath(Context context, String pluginName) {
        String version = PluginFileUtils.resolveVersion(context, PluginFileUtils.PluginSource.INSTALL, pluginName);
        if (version == null) {
            return null;
        }
        // Example: alias OperationPlugin at version 1.0.1 maps to OperationPlugin_1.0.1.dex,
        // returned only if that file exists.
        File file = new File(getPluginDir(context), pluginName + "_" + version + ".dex");
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * @return assets中默认插件在插件仓库中的路径, assets中无该插件时为null
     */
    public static String getDefaultPath(Context context, String pluginName) {
        String fileName = FileUtils.getFileNameByPrefixForAssets(context, "oab_plugins", pluginName);
        // The path is only computed; nothing is copied here, so the file may not exist yet.
        return fileName == null ? null : getPluginDir(context) + File.separator + fileName;
    }
}
