/*
 * Creates an oab_download folder under the app cache at init and keeps it in a static field as the
 * target for downloads.
 */
package com.galtavia.openability.common.net.openapi;

import android.content.Context;

import java.io.File;

/**
 * 网络工具初始化: 准备下载文件的存放目录
 */
public final class NoHttpHelper {

    private static File downloadDir;

    public static void initNetworkTools(Context context) {
        File dir = new File(context.getCacheDir(), "oab_download");
        dir.mkdirs();
        downloadDir = dir;
    }

    /**
     * @return 下载文件的存放目录
     */
    public static File getDownloadDir() {
        // Null until initNetworkTools has run.
        return downloadDir;
    }
}
