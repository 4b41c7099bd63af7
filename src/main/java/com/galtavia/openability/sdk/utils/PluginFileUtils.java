/*
 * Reads and compares plugin version strings taken from file names shaped like prefix_version.dex.
 * The version is the text between the first and second underscore, with ".dex" removed. File names
 * are searched either in the "oab_plugins" assets folder or in the installed plugin directory from
 * PluginPathUtils. compareVersions then orders two such strings part by part.
 */
package com.galtavia.openability.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.galtavia.openability.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public final class PluginFileUtils {

    /**
     * Used only to log asset listing failures.
     */
    private static String TAG = PluginFileUtils.class.getSimpleName();

    public enum PluginSource {
        /**
         * 来源于assets目录
         */
        ASSETS,

        /**
         * 已经安装在应用的私有目录
         */
        INSTALL
    }

    /**
     * 比较版本号大小
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 大于: 1, 小于: -1, 等于: 0, 错误: -2
     */
    public static int compareVersions(String version1, String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return -2;
        }
        // Dot-separated parts are compared one by one as numbers; a missing part counts as 0.
        // Text that is not numeric is an error.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        try {
            // Example: "1.2" vs "1.2.0" reaches i=2 as 0 vs 0 and returns 0. "1.10" vs "1.9"
            // returns 1 because 10 > 9 numerically. "1.a" makes parseInt throw, so the result is
            // -2.
            for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
                int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
                int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
                if (num1 != num2) {
                    return num1 > num2 ? 1 : -1;
                }
            }
        } catch (NumberFormatException e) {
            return -2;
        }
        return 0;
    }

    /**
     * 查找插件文件的版本号
     * @param context 全局context对象
     * @param source 文件来源类型
     * @param name 文件名称前缀
     * @return 版本号, 未找到时为null
     */
    public static String resolveVersion(Context context, PluginSource source, String name) {
        String version;
        // Any source other than ASSETS, including null, searches the installed directory.
        if (source == PluginSource.ASSETS) {
            version = findAssetVersion(context, "oab_plugins", name);
        } else {
            version = findInstalledVersion(context, name);
        }
        return version;
    }

    private static String findInstalledVersion(Context context, String name) {
        String dirPath = PluginPathUtils.getPluginDir(context);
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            String[] fileNames = dir.list();
            for (String fileName : fileNames) {
                // The first matching name in listing order wins, and File.list gives no ordering
                // guarantee. Example: "abc_1.0.3.dex" splits into ["abc", "1.0.3.dex"], and the
                // result is "1.0.3".
                if (fileName.startsWith(name) && fileName.contains("_")) {
                    return fileName.split("_")[1].replace(".dex", "");
                }
            }
        }
        return null;
    }

    private static String findAssetVersion(Context context, String dir, String name) {
        AssetManager assetManager = context.getAssets();
        try {
            // Lists the names inside the assets subdirectory. An IOException is logged and
            // produces a null result.
            String[] fileNames = assetManager.list(dir);
            for (String fileName : fileNames) {
                if (fileName.startsWith(name) && fileName.contains("_")) {
                    return fileName.split("_")[1].replace(".dex", "");
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    public static String parseVersion(String fileName) {
        String version;
        // Null, empty or underscore-free names give null. Extra underscores are dropped, so
        // "a_1.0_x.dex" yields "1.0".
        if (TextUtils.isEmpty(fileName) || !fileName.contains("_")) {
            version = null;
        } else {
            version = fileName.split("_")[1].replace(".dex", "");
        }
        return version;
    }

    public static String parseVersionFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Only the last path component is parsed, so underscores in directory names never affect
        // the version.
        File file = new File(path);
        return parseVersion(file.getName());
    }
}
