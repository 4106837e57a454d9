/*
 * Reads a raw resource into a new Properties object and returns it. Any exception while opening or
 * parsing gives null, and the stream goes to StreamUtils.closeQuietly whether or not loading
 * worked.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

import com.zaltatro.fanxing.core.common.crop.StreamUtils;

import java.io.InputStream;
import java.util.Properties;

public final class PropertiesLoader {

    /** The properties in a raw resource, or null when it cannot be read. */
    public static Properties load(Context context, int rawResId) {
        // Declared outside the try so the finally block can reach it; it is still null if
        // openRawResource throws.
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (Exception e) {
            // Callers must handle null: a missing resource and a read error both end here.
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
