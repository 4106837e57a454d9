/*
 * Stand-in for the analytics SDK's com.umeng.analytics.MobclickAgent: records and sends nothing,
 * and has no online parameters (getConfigParams answers "", as the SDK does for an unknown key).
 */
package com.umeng.analytics;

import android.content.Context;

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
		return "";
	}
}
