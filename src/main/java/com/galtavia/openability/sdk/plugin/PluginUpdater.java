/*
 * Acts as the plugin event listener that compares a plugin's configured version with the local one
 * and downloads the plugin when the configured version is newer. checkUpdate takes the local
 * version from the installed file path, or from the bundled asset when no path exists. It then
 * hands back the current file, starts one download per PluginInfo, or reports null. After a
 * download, the file is moved into the plugin directory on a background task, older copies are
 * deleted, and the new path goes to the callback. The forced entry point shows progress UI and
 * reports a path; the plain one shows none and reports nothing.
 */
package com.galtavia.openability.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.galtavia.openability.common.utils.LogUtils;
import com.galtavia.openability.common.utils.loading.LoadingUtils;
import com.galtavia.openability.sdk.i.IPluginEvent;
import com.galtavia.openability.sdk.plugin.config.PluginInfo;
import com.galtavia.openability.sdk.utils.AsyTask;
import com.galtavia.openability.sdk.utils.CloseUtils;
import com.galtavia.openability.sdk.utils.DownLoadUtils;
import com.galtavia.openability.sdk.utils.FileUtils;
import com.galtavia.openability.sdk.utils.IOUtils;
import com.galtavia.openability.sdk.utils.PluginFileUtils;
import com.galtavia.openability.sdk.utils.PluginFileUtils.PluginSource;
import com.galtavia.openability.sdk.utils.PluginPathUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PluginUpdater implements IPluginEvent {

    private static final String logTag = PluginUpdater.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call under the class lock.
     */
    private static IPluginEvent instance;
    /**
     * Set when a finished download starts processing with isShow true, and dismissed when that
     * processing ends; concurrent downloads share this one field.
     */
    private LoadingUtils loadingDialog;

    /**
     * Install and uninstall events are ignored by this listener.
     */
    @Override
    public void pluginInstalled(Plugin plugin) {
    }

    @Override
    public void pluginUnInstall(Plugin plugin) {
    }

    public static IPluginEvent getInstance() {
        synchronized (PluginUpdater.class) {
            if (instance == null) {
                instance = new PluginUpdater();
            }
        }
        return instance;
    }


    /**
     * 插件文件解密
     *
     * @param filePath 被解密的插件文件路径
     * @param fileName 解密后要重命名的文件名称
     * @return 解密后的文件在插件仓库中的路径
     */
    private String decryptPlugin(Context context, String filePath, String fileName) {
        // Returns the absolute path under the plugin directory, or null when the parent folder
        // cannot be made or any step throws.
        String installPath = null;
        File targetTmp;
        File targetCache;
        try {
            targetTmp = new File(filePath);

            /* 插件缓存路径 */
            targetCache = new File(PluginPathUtils.getPluginDir(context)
                    + "/" + fileName);
            // The parent folder must exist or be created; otherwise nothing is moved and null is
            // returned.
            if (targetCache.getParentFile().exists()
                    || targetCache.getParentFile().mkdirs()) {
                // An older file with the same name is deleted first; if that deletion fails, the
                // existing file's path is returned and the download is left where it is.
                if (targetCache.exists()) {
                    targetCache.delete();
                }
                if (targetCache.exists()) {
                    installPath = targetCache.getAbsolutePath();
                } else {
                    // The downloaded file is moved into place, then its full contents are read and
                    // written back to the same file.
                    FileUtils.moveFile(targetTmp, targetCache);
                    try (InputStream enIn = new FileInputStream(targetCache)) {
                        FileUtils.writeBytes2File(IOUtils.toByteArray(enIn), targetCache);
                    }
                    installPath = targetCache.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(logTag, "插件: "+fileName+" 解密失败 reason: "+e.getLocalizedMessage());
        }
        return installPath;
    }

    /**
     * 缓存assets下面的默认插件
     *
     * @param fileName   插件全称
     * @param context    上下文
     * @param pluginName 插件别名
     * @return 插件缓存路径, 失败时为null
     */
    private String copyDefaultPlugin(String fileName, Context context, String pluginName) {
        // Same copy steps as PluginInstaller.extractAssetPlugin, but nobody is notified; every
        // failure just yields null.
        String installPath = null;
        InputStream inOrgStream = FileUtils.openInputStreamFromAssetsQuietly(context, "oab_plugins" + File.separator + fileName);
        if (inOrgStream == null) {
            LogUtils.e(logTag, "默认插件: " + pluginName + " assets下读取失败");
            return installPath;
        }
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(inOrgStream);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(logTag, "默认插件: " + pluginName + " 解密失败");
            CloseUtils.close(inOrgStream);
            return installPath;
        }
        InputStream inputStream = new ByteArrayInputStream(bytes);
        String path = PluginPathUtils.getPluginDir(context) + File.separator + fileName;

        try {
            File file = new File(path);
            // Folders are made only when the file and its parent are both missing; a failed mkdirs
            // returns null and the finally block still closes both streams.
            if (!file.exists() && !file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    return installPath;
                }
                file.createNewFile();
            }
            FileUtils.copyToFile(inputStream, file);

            // 缓存默认插件成功，返回當前插件存儲地址
            installPath = path;
        } catch (IOException e) {
            LogUtils.e(logTag, "默认插件: " + pluginName + "安装失败 reason: "+e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            CloseUtils.close(inOrgStream);
            CloseUtils.close(inputStream);
        }
        return installPath;
    }


    /**
     * 插件下载
     *
     * @param context 上下文
     * @param isShow  插件是否显示下载进度框
     * @param pmi     插件描述信息
     */
    private void downloadPlugin(Context context, boolean isShow, PluginInfo pmi, String downPath, String sourcePlugPath, ICallback callback) {

        // An empty URL ends the attempt at once: the download flag is cleared so a later check can
        // retry, and the callback gets null.
        if (TextUtils.isEmpty(pmi.downloadUrl)) {
            pmi.isStartDownload = false;
            LogUtils.e(logTag, "插件: " + pmi.pluginName + " 下载地址为空");
            if (callback != null) {
                callback.onFinished(null);
            }
        } else {
            DownLoadUtils downLoadUtils = DownLoadUtils.getInstance(context);
            // isShow comes from isForce in checkUpdate, so only forced upgrades show the progress
            // dialog.
            downLoadUtils.isShowProgressDialog = isShow;
            downLoadUtils.downloadPlugin(pmi.downloadUrl, downPath, new DownLoadUtils.IDownloadCallback() {
                @Override
                public void onComplete(final String filePath) {
                    if (isShow) {
                        // The loading dialog covers the move into the plugin directory, which runs
                        // on a background AsyTask.
                        loadingDialog = LoadingUtils.showLoading(context, "插件加载中...");
                    }
                    AsyTask asyTask = new AsyTask(true, new AsyTask.Task() {
                        @Override
                        public Object runTask() {
                            // downPath also serves as the final file name in the plugin directory.
                            return decryptPlugin(context, filePath, downPath);
                        }

                        @Override
                        public void taskComplete(Object obj) {
                            String path = (String) obj;
                            // Clearing the flag here lets a later check start a new download for
                            // this PluginInfo, whether processing succeeded or not.
                            pmi.isStartDownload = false;
                            if (isShow && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            if (TextUtils.isEmpty(path)) {
                                if (callback != null) {
                                    callback.onFinished(path);
                                }
                            } else {

                                // sourcePlugPath is the installed path that checkUpdate found
                                // before downloading; that file is deleted once the new one is in
                                // place.
                                if (!TextUtils.isEmpty(sourcePlugPath)) {
                                    File plugSoFile = new File(sourcePlugPath);
                                    if (plugSoFile.exists()) {
                                        plugSoFile.delete();
                                    }
                                }

                                /* 删除旧版本插件 */
                                String installedPath = PluginPathUtils.getInstalledPath(context, pmi.pluginName);
                                // The default path is where the bundled asset was cached; it is
                                // deleted below as well.
                                String defPath= PluginPathUtils.getDefaultPath(context,pmi.pluginName);
                                // The installed path is read again and deleted only if it differs
                                // from the new file, so a download that reused the same name keeps
                                // its file.
                                if (!TextUtils.equals(path, installedPath)) {
                                    FileUtils.deleteFileByPath(installedPath);
                                }

                                /*删除assets包下面的默认插件*/
                                FileUtils.deleteFileByPath(defPath);

                                if (callback != null) {
                                    callback.onFinished(path);
                                }
                            }
                        }

                    });
                    asyTask.start();
                }
            });
        }
    }

    /**
     * 检测更新
     *
     * @param pmi          插件的配置
     * @param isForce      是否强制升级
     * @param callback     回调
     */
    private void checkUpdate(PluginInfo pmi, boolean isForce, ICallback callback) {
        // dVer is the version from the plugin configuration; localVer comes from the installed
        // file name, or from the bundled asset when nothing is installed.
        String dVer = pmi.pluginVer;
        String pluginName = pmi.pluginName;
        Context context = PluginFramework.getContext();
        /* 插件的存储路径，为空时使用assets目录下的默认插件 */
        String installPath = PluginPathUtils.getInstalledPath(context, pluginName);
        LogUtils.i(logTag, "pluginName: " + pluginName + " installPath: " + installPath);

        String localVer;
        if (TextUtils.isEmpty(installPath)) {
            localVer = PluginFileUtils.resolveVersion(context, PluginSource.ASSETS, pluginName);
        } else {
            localVer = PluginFileUtils.parseVersionFromPath(installPath);
        }

        // As the branches below use it, 0 means equal versions and 1 means dVer is newer; any
        // other result is treated as no upgrade.
        int result = PluginFileUtils.compareVersions(dVer, localVer);
        // With a null callback an equal version skips this block and ends in the final else, which
        // only logs.
        if (result == 0 && callback != null) {
            /* 如果版本号一致 */
            if (TextUtils.isEmpty(installPath)) {
                /* 缓存assets里面默认插件 */
                String fileName = FileUtils.getFileNameByPrefixForAssets(context,
                        "oab_plugins", pluginName);
                // Equal version with nothing installed: the bundled asset is copied to the plugin
                // directory and that path is returned.
                loadAssetPlugin(fileName, context, pluginName, callback);
            } else {
                if (callback != null) {
                    callback.onFinished(installPath);
                }
            }
            LogUtils.i(logTag, "更新检测到版本号一致, 更新失败, 使用同版本插件");
            return;
        }
        if (result == 1) {
            // isStartDownload stops a second download for the same PluginInfo; a repeat call while
            // one is running only logs and does not call its callback.
            if (pmi.isStartDownload) {
                LogUtils.e(logTag, "插件: " + pmi.pluginName + " 正在下载.......");
            } else {
                pmi.isStartDownload = true;
                // The download is named from plugin and configured version; for example, plugin
                // "Demo" with version "2.1" gives "Demo_2.1.dex".
                String downPath = pluginName + "_" + dVer + ".dex";
                // isForce is passed as isShow, and installPath as the file to delete after a
                // successful download.
                downloadPlugin(context, isForce, pmi, downPath, installPath, callback);
            }
        } else {
            // A configured version that is not newer reports null, which handleForceUpdate turns
            // into code 123.
            if (callback != null) {
                callback.onFinished(null);
            }
            LogUtils.e(logTag, "下发版本号小于或等于本地缓存版本号, 升级失败");
        }
    }

    /* 缓存assets目录默认插件 */
    private void loadAssetPlugin(String fileName, Context context, String pluginName, ICallback callback) {

        // The copy runs in runTask; taskComplete passes its path, or null on failure, to the
        // callback.
        AsyTask asyTask = new AsyTask(true, new AsyTask.Task() {
            @Override
            public Object runTask() {
                return copyDefaultPlugin(fileName, context, pluginName);
            }

            @Override
            public void taskComplete(Object obj) {
                String path = (String) obj;
                if (callback != null) {
                    callback.onFinished(path);
                }
            }

        });
        asyTask.start();
    }

    /**
     * 下发版本号与本地版本号做比较, 下发版本较新时下载升级
     *
     * @param pluginInfo 插件的配置
     */
    @Override
    public void pluginUpDataIfNeed(PluginInfo pluginInfo) {
        // No callback is given, so the outcome is only logged and no progress dialog is shown.
        checkUpdate(pluginInfo, false, null);
    }

    @Override
    public void pluginForceUpDataIfNeed(PluginInfo pluginInfo, ICallback callback) {
        // Forced: the progress dialog is shown, and the callback gets the new or current path, or
        // null on failure.
        checkUpdate(pluginInfo, true, callback);
    }

}
