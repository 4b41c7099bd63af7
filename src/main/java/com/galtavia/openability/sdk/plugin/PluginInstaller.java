/*
 * Installs a named plugin either from a file bundled under the assets folder "oab_plugins" or from
 * a file already on disk, loading it through PluginClassLoader. On success both routes build a
 * Plugin record with alias, install path and a version parsed from the file name. They save it in
 * PluginStore, tell the registered plugin event listener, and report code 120 through
 * PluginStateDispatcher.notifyResult. The asset route copies the bundled file into the plugin
 * directory on a background AsyTask and loads it once the task completes. Failures report 124,
 * 125, 127 or 128 to the same callback.
 */
package com.galtavia.openability.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.galtavia.openability.common.utils.LogUtils;
import com.galtavia.openability.sdk.i.IPluginCallback;
import com.galtavia.openability.sdk.plugin.config.PluginEventManager;
import com.galtavia.openability.sdk.utils.AsyTask;
import com.galtavia.openability.sdk.utils.CloseUtils;
import com.galtavia.openability.sdk.utils.FileUtils;
import com.galtavia.openability.sdk.utils.IOUtils;
import com.galtavia.openability.sdk.utils.PluginFileUtils;
import com.galtavia.openability.sdk.utils.PluginPathUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class PluginInstaller {

    private static final String logTag = PluginInstaller.class.getSimpleName();

    /**
     * 安装默认插件
     *
     * @param context    上下文
     * @param pluginName 插件别名
     * @param callback   安装结果回调
     */
    public static void installAssetPlugin(Context context, String pluginName, IPluginCallback callback) {
        // runTask does the file copy; its String result, null on failure, is handed to
        // taskComplete.
        AsyTask asyTask = new AsyTask(true, new AsyTask.Task() {
            @Override
            public Object runTask() {
                return extractAssetPlugin(context, pluginName, callback);
            }

            @Override
            public void taskComplete(Object obj) {
                String installPath = (String) obj;
                // An empty path means extractAssetPlugin already reported a failure code, so
                // nothing more is sent here.
                if (!TextUtils.isEmpty(installPath)) {
                    if (PluginClassLoader.loadPlugin(pluginName, installPath) == null) {
                        LogUtils.e(logTag, "默认插件: " + pluginName + " 加载异常");
                        PluginStateDispatcher.notifyResult(124, null, callback);
                    } else {
                        // The asset file name is looked up again because the version is parsed
                        // from that name, not from installPath.
                        String fileName = FileUtils.getFileNameByPrefixForAssets(context,
                                "oab_plugins", pluginName);
                        Plugin plugin = new Plugin();
                        plugin.installPath = installPath;
                        plugin.aliasName = pluginName;
                        plugin.version = PluginFileUtils.parseVersion(fileName);
                        PluginStore.save(plugin);
                        // 安裝插件成功
                        LogUtils.i(logTag, "默认插件: " + pluginName + "安装成功");
                        PluginEventManager.getInstance().getPluginEvent().pluginInstalled(plugin);
                        PluginStateDispatcher.notifyResult(120, plugin, callback);
                    }
                }
            }

        });
        asyTask.start();
    }


    /**
     * 通过缓存路径安装插件
     *
     * @param pluginName  插件别名
     * @param installPath 插件缓存路径
     * @param callback    安装结果回调
     */
    public static void installFromPath(String pluginName, String installPath, IPluginCallback callback) {
        // The file at installPath is loaded as it is; nothing is copied or checked before loading.
        if (PluginClassLoader.loadPlugin(pluginName, installPath) == null) {
            PluginStateDispatcher.notifyResult(124, null, callback);
            LogUtils.e(logTag, pluginName+": 插件安装失败 reason: 插件加载异常");
        } else {
            Plugin plugin = new Plugin();
            plugin.installPath = installPath;
            plugin.aliasName = pluginName;
            // On this route the version is parsed from the path rather than from an asset name.
            plugin.version = PluginFileUtils.parseVersionFromPath(installPath);
            PluginStore.save(plugin);
            //通知插件已安装
            PluginStateDispatcher.notifyResult(120, plugin, callback);
            PluginEventManager.getInstance().getPluginEvent().pluginInstalled(plugin);
            LogUtils.e(logTag, pluginName + ": 插件安装成功");
        }
    }


    private static String extractAssetPlugin(Context context, String pluginName, IPluginCallback callback) {
        // Each failure branch below notifies the callback and returns null, which taskComplete
        // then ignores.
        String installPath = null;
        String fileName = FileUtils.getFileNameByPrefixForAssets(context,
                "oab_plugins", pluginName);
        if (TextUtils.isEmpty(fileName)) {
            LogUtils.e(logTag, "assets下不存在插件: " + pluginName);
            PluginStateDispatcher.notifyResult(125, null, callback);
            return installPath;
        }

        // fileName is the asset entry found for pluginName, so this opens oab_plugins/<fileName>.
        InputStream inOrgStream = FileUtils.openInputStreamFromAssetsQuietly(context, "oab_plugins" + File.separator + fileName);
        if (inOrgStream == null) {
            LogUtils.e(logTag, "默认插件: " + pluginName + " assets下读取失败");
            PluginStateDispatcher.notifyResult(125, null, callback);
            return installPath;
        }
        byte[] bytes;
        try {
            // The whole asset is buffered in memory first; a read failure reports 127 and closes
            // the asset stream before returning.
            bytes = IOUtils.toByteArray(inOrgStream);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(logTag, "默认插件: " + pluginName + " 解密失败");
            PluginStateDispatcher.notifyResult(127, null, callback);
            CloseUtils.close(inOrgStream);
            return installPath;
        }
        InputStream inputStream = new ByteArrayInputStream(bytes);
        // The copy keeps the asset's own file name, so an asset "Demo_1.0.dex" lands at <plugin
        // dir>/Demo_1.0.dex.
        String path = PluginPathUtils.getPluginDir(context) + File.separator + fileName;

        try {
            File file = new File(path);
            // Directories are created only when both the file and its parent are missing; an
            // existing file goes straight to copyToFile.
            if (!file.exists() && !file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    // Returning from inside the try still runs the finally block, so both streams
                    // are closed.
                    PluginStateDispatcher.notifyResult(128, null, callback);
                    return installPath;
                }
                file.createNewFile();
            }
            FileUtils.copyToFile(inputStream, file);

            // 缓存默认插件成功，返回當前插件存儲地址
            installPath = path;
        } catch (IOException e) {
            LogUtils.i(logTag, "默认插件: " + pluginName + "安装失败 reason: " + e.getLocalizedMessage());
            e.printStackTrace();
            PluginStateDispatcher.notifyResult(128, null, callback);
        } finally {
            CloseUtils.close(inOrgStream);
            CloseUtils.close(inputStream);
        }

        return installPath;
    }

}
