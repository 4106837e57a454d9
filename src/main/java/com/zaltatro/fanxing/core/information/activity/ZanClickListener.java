package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

/**
 * Praises the current photo, or takes the praise back when it is praised already. Taps within a
 * second of the last one are ignored, so one answer comes back before the next request.
 */
final class ZanClickListener implements View.OnClickListener {
    private PhotoGalleryActivity activity;

    ZanClickListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - activity.lastClickTime < 1000) {
            return;
        }
        activity.lastClickTime = now;
        if ("1".equalsIgnoreCase(activity.photos.get(activity.position).hasParise)) {
            activity.cancelPraise();
        } else {
            activity.praisePhoto();
        }
    }
}
