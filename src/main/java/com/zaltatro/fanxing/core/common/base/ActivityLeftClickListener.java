package com.zaltatro.fanxing.core.common.base;

import android.view.View;

/**
 * The title bar's back arrow: closes the activity.
 */
final class ActivityLeftClickListener implements View.OnClickListener {

    private BaseTitleActivity activity;

    ActivityLeftClickListener(BaseTitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
