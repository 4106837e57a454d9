package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

/**
 * The retry text after a failed load starts the load again.
 */
final class SubscribeRefreshClickListener implements View.OnClickListener {
    private InformationSubscribeActivity activity;

    SubscribeRefreshClickListener(InformationSubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.reload();
    }
}
