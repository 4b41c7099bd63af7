package com.galtavia.openability.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers: copy moves bytes in 8 KB chunks until end of stream, and toByteArray and
 * toString build on it; none of them closes the input.
 */
public final class IOUtils {

    /**
     * 读取流的全部内容
     *
     * @param inputStream 输入流
     * @return 流的全部字节
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(inputStream, out);
        return out.toByteArray();
    }

    static void copy(InputStream inputStream, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            // Writes only the len bytes just read, since the rest of the buffer may hold bytes
            // from an earlier pass.
            out.write(buffer, 0, len);
        }
    }

    /**
     * @param charset 字符集, 为null时使用UTF-8
     */
    public static String toString(InputStream inputStream, String charset) throws IOException {
        // An unknown charset name makes Charset.forName throw an unchecked exception, not
        // IOException.
        return new String(toByteArray(inputStream),
                charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }
}
