/*
 * Turns a plugin's configured status string into an install action and reports the outcome through
 * a delayed callback. Status "1" refuses with 122, and "0" installs from a cached file or the
 * bundled asset. "2" does the same and then asks the registered event listener to upgrade in the
 * background. "3" waits for a forced upgrade and swaps the loaded plugin for the downloaded one,
 * and any other value reports 121. Every result reaches the caller through notifyResult, which
 * hands the callback to DelayUtils.runDelayed instead of calling it directly.
 */
package com.galtavia.openability.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.galtavia.openability.common.utils.LogUtils;
import com.galtavia.openability.sdk.i.IPluginCallback;
import com.galtavia.openability.sdk.i.IPluginEvent;
import com.galtavia.openability.sdk.plugin.config.PMI;
import com.galtavia.openability.sdk.plugin.config.PluginEventManager;
import com.galtavia.openability.sdk.plugin.config.PluginInfo;
import com.galtavia.openability.sdk.utils.DelayUtils;
import com.galtavia.openability.sdk.utils.PluginFileUtils;
import com.galtavia.openability.sdk.utils.PluginPathUtils;

public final class PluginStateDispatcher {

    private static final String logTag = PluginStateDispatcher.class.getSimpleName();

    public static void dispatchStatus(String status, final String pluginName,
                                      final IPluginCallback callback) {
        // status must be non-null, because a switch on a null String throws NullPointerException.
        switch (status) {
            /* 禁用 */
            case "1":
                handleDisabled(pluginName, callback);
                break;
            /* 未安装(集合已安装逻辑) */
            case "0":
                handleUninstalled(pluginName, callback);
                break;
            /* 可升级 */
            case "2":
                handleUpgradable(pluginName, callback);
                break;
            /* 强制升级 */
            case "3":
                handleForceUpdate(pluginName,callback);
                break;
            /* 未知逻辑 */
            default:
                notifyResult(121, null, callback);
                LogUtils.e(logTag, "插件: "+pluginName+": 未知状态, 配置文件中无该插件信息");
                break;
        }
    }

    private static void handleDisabled(String pluginName, IPluginCallback callback) {
        notifyResult(122, null, callback);
        LogUtils.e(logTag, "插件: "+pluginName+" 被禁用, 无法安装");
    }

    private static void handleUninstalled(String pluginName, IPluginCallback callback) {
        // Two facts pick the route: whether PluginStore holds a record for this name, and whether
        // an installed file path exists for it.
        Plugin plugin = PluginStore.get(pluginName);
        Context context = PluginFramework.getContext();
        String installedPath= PluginPathUtils.getInstalledPath(context,pluginName);
        // A stored record with a file path is reported as installed at once, without reloading; a
        // record without a path falls back to the bundled asset.
        if (plugin != null) {
            //已经安装启动
            if(TextUtils.isEmpty(installedPath)){
                /* 缓存assets里面默认插件 */
                PluginInstaller.installAssetPlugin(context,pluginName,callback);
            }else{
                //已有插件信息，直接通知安装
                notifyResult(120, plugin, callback);
            }
        } else {
            //首次初始化安装
            if(TextUtils.isEmpty(installedPath)){
                PluginInstaller.installAssetPlugin(context,pluginName,callback);
            }else{
                // A cached file with no stored record is loaded and recorded by installFromPath.
                PluginInstaller.installFromPath(pluginName,installedPath,callback);
            }
        }
    }

    private static void handleUpgradable(String pluginName, IPluginCallback callback) {
        // The install steps match handleUninstalled, so the caller gets the version currently on
        // the device.
        Plugin plugin = PluginStore.get(pluginName);
        Context context = PluginFramework.getContext();
        String installedPath= PluginPathUtils.getInstalledPath(context,pluginName);
        if (plugin != null) {
            //已经安装启动
            if(TextUtils.isEmpty(installedPath)){
                /* 缓存assets里面默认插件 */
                PluginInstaller.installAssetPlugin(context,pluginName,callback);
            }else{
                //已有插件信息，直接通知安装
                notifyResult(120, plugin, callback);
            }
        } else {
            //首次初始化安装
            if(TextUtils.isEmpty(installedPath)){
                PluginInstaller.installAssetPlugin(context,pluginName,callback);
            }else{
                PluginInstaller.installFromPath(pluginName,installedPath,callback);
            }
        }

        //收到可升级启动升级
        PluginInfo pmi = PMI.getInstance().getPluginInfo(pluginName);
        // The upgrade is requested with no callback, so its outcome never reaches the caller, and
        // it starts without waiting for an asset install, which runs on its own task.
        PluginEventManager.getInstance().getPluginEvent().pluginUpDataIfNeed(pmi);
    }


    private static void handleForceUpdate(final String pluginName, final IPluginCallback callback) {
        // Nothing is installed until the listener returns a path; the caller hears only the
        // forced-upgrade result.
        PluginInfo pmi = PMI.getInstance().getPluginInfo(pluginName);
        PluginEventManager.getInstance().getPluginEvent().pluginForceUpDataIfNeed(pmi, new IPluginEvent.ICallback() {
            @Override
            public void onFinished(String path) {
                // An empty path means the upgrade failed; the old plugin stays loaded and
                // recorded.
                if (TextUtils.isEmpty(path)) {
                    //升级失败
                    notifyResult(123, null, callback);
                    LogUtils.e(logTag, "插件: "+pluginName+" 强制升级失败");
                } else {
                    Plugin plugin = PluginStore.get(pluginName);
                    //首先卸载原有的
                    if (plugin != null) {
                        // The old record is removed and its loader unloaded before the new file is
                        // loaded, so when loading then fails with 124 no record for this name
                        // remains.
                        PluginStore.remove(plugin);
                    }
                    /*强制刷新动态加载*/
                    PluginClassLoader.unload(pluginName);

                    //动态加载新包
                    if (PluginClassLoader.loadPlugin(pluginName, path) != null) {
                        Plugin newPlugin = new Plugin();
                        newPlugin.aliasName = pluginName;
                        newPlugin.version = PluginFileUtils.parseVersionFromPath(path);
                        newPlugin.installPath = path;

                        PluginStore.save(newPlugin);
                        // 安裝插件成功
                        PluginEventManager.getInstance().getPluginEvent().pluginInstalled(newPlugin);
                        notifyResult(120, newPlugin, callback);
                        LogUtils.i(logTag, "插件: "+pluginName+" 强制升级成功");
                    } else {
                        notifyResult(124, null, callback);
                        LogUtils.e(logTag, "插件: "+pluginName+" 强制升级失败, reason: classloader创建失败");
                    }
                }

            }
        });
    }

    /**
     * Anything runDelayed throws is printed and swallowed, so callers never see it; a null
     * callback is skipped when the delay ends.
     */
    public static void notifyResult(final int code, final Plugin plugin, final IPluginCallback callback) {
        try {
            DelayUtils.runDelayed(new DelayUtils.DelayCallback() {
                @Override
                public void onDelay() {
                    if (callback != null) {
                        callback.onFinished(code, plugin);
                    }
                }
            }, 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
