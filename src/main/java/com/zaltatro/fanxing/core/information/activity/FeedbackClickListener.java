package com.zaltatro.fanxing.core.information.activity;

import android.content.Intent;
import android.view.View;

/**
 * The "more" popup's feedback entry: closes the popup and opens the feedback form.
 */
final class FeedbackClickListener implements View.OnClickListener {
    private PhotoGalleryActivity activity;

    FeedbackClickListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }
}
