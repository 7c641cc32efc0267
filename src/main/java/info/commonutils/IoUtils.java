package info.commonutils;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes the stream if there is one and ignores any error from closing it.
     */
    public static void closeQuietly(Closeable closeable) {
        // A null stream is allowed and does nothing.
        if (closeable == null) {
            return;
        }
        try {
            // Runtime exceptions from close are swallowed too.
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
