/*
 * Runnable that records one "app_start" analytics event for the context it was built with;
 * AppInitializer posts it with a 30-second delay.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;

import com.zaltatro.analytics.sdk.AnalyticsAgent;

final class AppStartReporter implements Runnable {

	private Context context = null;
	
	AppStartReporter(final Context context) {
		this.context = context;
	}
	
	@Override
	public final void run() {
		AnalyticsAgent.onEvent(context, "app_start");
	}

}
