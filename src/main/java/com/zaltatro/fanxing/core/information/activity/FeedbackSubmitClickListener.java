/*
 * Sends the feedback form by calling FeedbackActivity's static submit with the activity this
 * listener was built for.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

/**
 * The submit button sends the form.
 */
final class FeedbackSubmitClickListener implements View.OnClickListener {
    private FeedbackActivity activity;

    FeedbackSubmitClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FeedbackActivity.submit(activity);
    }
}
