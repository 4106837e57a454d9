package com.zaltatro.fanxing.core.common.app;

import android.content.Context;

/**
 * Holds the application context that the module's screens bind to it.
 */
public final class AppManager {

    private static AppManager instance;

    private Context context;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void bind(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }
}
