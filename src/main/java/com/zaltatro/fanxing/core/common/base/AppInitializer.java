/*
 * Sets up the analytics agent once per process: it picks a report server from the configured API
 * host, sets the report interval, initializes and starts the agent, then schedules an app-start
 * event on the main thread.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.analytics.sdk.AnalyticsAgent;
import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomCallbackList;

public final class AppInitializer {
	
	/**
	 * Makes later calls, such as the one from each new BaseActivity, do nothing; it becomes true
	 * only after every setup step has run.
	 */
	private static boolean initialized = false;
	
	public static void init(final Context context) {
		if(!initialized) {
			// Pick the statistics server that matches the configured API host.
			if (ApiConfig.host.endsWith("streaming.example")) {
				AnalyticsAgent.setServerUrl("http://analytics.live.example");
			} else {
				AnalyticsAgent.setServerUrl("http://192.168.8.11");
			}
			// 1000 * 60 * 30L is 1,800,000 ms, thirty minutes; the L makes the product a long.
			AnalyticsAgent.setReportInterval(1000 * 60 * 30L);
			AnalyticsAgent.init(context);
			AnalyticsAgent.setSourceType(context, 1);
			AnalyticsAgent.setSourceType(context, LiveRoomCallbackList.getSourceType(context));
			AnalyticsAgent.start(context);
			// AppStartReporter runs 30,000 ms later on the main looper.
			new Handler(Looper.getMainLooper()).postDelayed(new AppStartReporter(context), 1000 * 30);
			initialized = true;
		}
	}

}
