// Stand-in for the live-show module's statistics SDK: records nothing and sends nothing.
package com.zaltatro.stats.agent;

import android.content.Context;

public final class StatisticsAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String value) {
    }
}
