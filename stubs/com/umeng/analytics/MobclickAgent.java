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

	public static String getConfigParams(Context context, String key) {
		Properties params = new Properties();
		try (InputStream in = MobclickAgent.class.getResourceAsStream("online_config.properties")) {
			params.load(in);
		} catch (Exception e) {
		}
		return params.getProperty(key, "");
	}
}
