package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

/**
 * The retry text after a failed first load starts the load again.
 */
final class RetryClickListener implements View.OnClickListener {
    private PhotoCommentActivity activity;

    RetryClickListener(PhotoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.refresh();
    }
}
