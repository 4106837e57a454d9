package com.zaltatro.fanxing.core.common.crop;

import java.io.InputStream;

public final class StreamUtils {

    /** Closes the stream, ignoring null and any error. */
    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }
}
