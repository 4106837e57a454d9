// Stand-in for the live-show module's analytics SDK: records nothing and sends nothing.
package com.zaltatro.analytics.sdk;

import android.content.Context;

public final class AnalyticsAgent {
    public static void setServerUrl(String url) {
    }

    public static void setReportInterval(long millis) {
    }

    public static void init(Context context) {
    }

    public static void setSourceType(Context context, int type) {
    }

    public static void start(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
