package com.autonavi.utils.io;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    /**
     * Closes the stream, if any, and ignores a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
