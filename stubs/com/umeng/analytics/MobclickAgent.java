/*
 * Stand-in for the analytics SDK's com.umeng.analytics.MobclickAgent: records and sends nothing.
 * Its online parameters (those set on the service's console) come from online_config.properties
 * beside it; getConfigParams answers "" for a key not there, as the SDK does for an unknown key.
 */
package com.umeng.analytics;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	private static final Properties ONLINE_PARAMS = new Properties();

	static {
		try (InputStream in = MobclickAgent.class.getResourceAsStream("online_config.properties")) {
			ONLINE_PARAMS.load(in);
		} catch (Exception e) {
		}
	}

	public static String getConfigParams(Context context, String key) {
		return ONLINE_PARAMS.getProperty(key, "");
	}
}
