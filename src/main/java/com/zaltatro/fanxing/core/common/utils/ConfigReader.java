package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

import com.zaltatro.fanxing.core.common.crop.StreamUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The module's own settings file, assets/fanxing_config.properties: the API host, the channel and
 * the product id and key.
 */
public final class ConfigReader {

    private static ConfigReader instance;

    private final Properties properties = new Properties();

    private ConfigReader(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open("fanxing_config.properties");
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public static synchronized ConfigReader getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigReader(context.getApplicationContext());
        }
        return instance;
    }

    /** The trimmed value, "" when absent. */
    public String getString(String key) {
        return properties.getProperty(key, "").trim();
    }

    /** The value as an int, 0 when absent or not a number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
