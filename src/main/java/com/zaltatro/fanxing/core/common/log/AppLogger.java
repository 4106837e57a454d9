/*
 * Thin static wrappers over android.util.Log at verbose, debug, info and error levels. Every
 * message goes through String.valueOf, so a null message logs as the text "null" instead of
 * failing.
 */
package com.zaltatro.fanxing.core.common.log;

import android.util.Log;

/**
 * The module's log, over android.util.Log under one tag unless a tag is given.
 */
public final class AppLogger {

    private static final String TAG = "fanxing";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * The tag is the class's simple name, so passing ChatSocketClient.class logs under
     * "ChatSocketClient".
     */
    public static void error(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
