package com.zaltatro.fanxing.core.common.setting;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.utils.ConfigReader;

/**
 * Applies the module's settings file once per process: the API host.
 */
public final class SdkInitializer {

    private static boolean initialized = false;

    public static synchronized void init(Context context) {
        if (!initialized) {
            ApiConfig.setHost(ConfigReader.getInstance(context).getString("API_HOST"));
            initialized = true;
        }
    }
}
