package com.galtavia.openability.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for plugin handling: finding and opening assets, copying a stream into a file,
 * moving, writing bytes and deleting by path. The asset helpers report failure as null, while the
 * copy, move and write helpers pass IOException on.
 */
public final class FileUtils {

    /**
     * @return assets目录dir下第一个以prefix开头的文件名, 未找到时为null
     */
    public static String getFileNameByPrefixForAssets(Context context, String dir, String prefix) {
        try {
            String[] fileNames = context.getAssets().list(dir);
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    // Names are taken in the order list returns them; if several start with the
                    // prefix, the first one wins.
                    if (fileName.startsWith(prefix)) {
                        return fileName;
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * @return assets文件的输入流, 打开失败时为null
     */
    public static InputStream openInputStreamFromAssetsQuietly(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static void copyToFile(InputStream inputStream, File file) throws IOException {
        // Truncates an existing file; the input stream stays open and the caller has to close it.
        try (OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(inputStream, out);
        }
    }

    public static void moveFile(File source, File target) throws IOException {
        // renameTo can fail, for example across file systems; the fallback copies and then
        // deletes, and if the copy throws, the source stays in place.
        if (!source.renameTo(target)) {
            try (InputStream in = new FileInputStream(source)) {
                copyToFile(in, target);
            }
            source.delete();
        }
    }

    public static void writeBytes2File(byte[] bytes, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    public static void deleteFileByPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }
}
