package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

/**
 * The retry text after a failed first load starts the load again.
 */
final class FansRetryClickListener implements View.OnClickListener {
    private InformationFansActivity activity;

    FansRetryClickListener(InformationFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.reload();
    }
}
