package com.galtavia.openability.sdk.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes any Closeable, skipping null and swallowing IOException so that finally blocks don't
 * throw.
 */
public final class CloseUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
