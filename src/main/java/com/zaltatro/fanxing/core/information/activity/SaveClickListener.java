package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;

import de.greenrobot.event.EventBus;

/**
 * Asks the page showing the current photo to save it to the gallery.
 */
final class SaveClickListener implements View.OnClickListener {
    private PhotoGalleryActivity activity;

    SaveClickListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        EventBus.getDefault().post(new PhotoGalleyEvent("save", activity.photos.get(activity.position)));
    }
}
