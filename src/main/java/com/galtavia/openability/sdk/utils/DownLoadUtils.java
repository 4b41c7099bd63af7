/*
 * Downloads a plugin over HTTP into NoHttpHelper's folder. downloadPlugin may show a progress
 * dialog, runs download on a worker thread through AsyTask, then dismisses the dialog and hands
 * the saved path, or null, to the callback on the main thread. The singleton keeps the Context
 * from the latest getInstance call.
 */
package com.galtavia.openability.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galtavia.openability.common.net.openapi.NoHttpHelper;
import com.galtavia.openability.common.utils.LogUtils;
import com.galtavia.openability.common.utils.loading.LoadingUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 插件下载
 */
public final class DownLoadUtils {

    private static final String logTag = DownLoadUtils.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static DownLoadUtils instance;
    private Context context;
    /**
     * 下载时是否显示进度框
     */
    public boolean isShowProgressDialog;

    private DownLoadUtils() {
    }

    public static DownLoadUtils getInstance(Context context) {
        synchronized (DownLoadUtils.class) {
            if (instance == null) {
                instance = new DownLoadUtils();
            }
            // The Context is replaced on every call, so the dialog uses whichever Context was
            // passed last.
            instance.context = context;
        }
        return instance;
    }

    /**
     * 下载插件到下载目录
     *
     * @param url      下载地址
     * @param fileName 保存的文件名
     * @param callback 下载完成回调(主线程), 失败时路径为null
     */
    public void downloadPlugin(final String url, final String fileName, final IDownloadCallback callback) {
        // The flag is read once here, so changing isShowProgressDialog later does not affect a
        // download already started.
        final LoadingUtils loading = isShowProgressDialog ? LoadingUtils.showLoading(context, "插件下载中...") : null;
        new AsyTask(true, new AsyTask.Task() {
            @Override
            public Object runTask() {
                return download(url, fileName);
            }

            @Override
            public void taskComplete(Object obj) {
                if (loading != null) {
                    loading.dismiss();
                }
                // On failure download returned null, and that null reaches the callback as the
                // path.
                callback.onComplete((String) obj);
            }
        }).start();
    }

    private static String download(String url, String fileName) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Fifteen seconds to connect and thirty between reads; exceeding either throws, and
            // the catch returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any code other than 200, even another 2xx, returns null without reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.e(logTag, "下载失败 " + url + " code: " + code);
                return null;
            }
            inputStream = connection.getInputStream();
            // An existing file with this name is overwritten; if getDownloadDir is still null, the
            // name resolves against the current directory.
            File file = new File(NoHttpHelper.getDownloadDir(), fileName);
            FileUtils.copyToFile(inputStream, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(logTag, "下载失败 " + url + " reason: " + e.getLocalizedMessage());
            return null;
        } finally {
            // Runs on success and on every failure path, releasing the stream and the connection.
            CloseUtils.close(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface IDownloadCallback {
        void onComplete(String filePath);
    }
}
