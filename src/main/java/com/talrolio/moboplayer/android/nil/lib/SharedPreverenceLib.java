package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings file. initSp must have run before getByKey (which has no Context);
 * until then getByKey answers the default. Values keep their type; saving null removes the key.
 */
public class SharedPreverenceLib {
	private static final String SP_NAME = "mobo_player_setting";
	private static SharedPreferences sp = null;

	public static void initSp(Context con) {
		if (sp == null) {
			sp = con.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
	}

	public static void saveSetting(Context con, String key, Object value) {
		initSp(con);
		SharedPreferences.Editor editor = sp.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	/** The stored value as it was saved, or defaultValue when the key is not set. */
	public static Object getByKey(String key, Object defaultValue) {
		if (sp == null) {
			return defaultValue;
		}
		Object value = sp.getAll().get(key);
		return value != null ? value : defaultValue;
	}
}
