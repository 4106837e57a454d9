/*
 * A process-wide singleton over one private SharedPreferences file, built from the application
 * context so no activity is held. A missing key reads as null, and each put writes one key.
 */
package com.zaltatro.fanxing.core.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's settings (KEY_USERNAME, KEY_PASSWORD, LOGIN_USER_NAME_LIST, ...) in one
 * SharedPreferences file.
 */
public final class PreferenceStore {

    private static PreferenceStore instance;

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("fanxing_settings", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously and blocks the calling thread until the write is
        // done.
        prefs.edit().putString(key, value).commit();
    }
}
