/*
 * Starts PhotoCommentActivity for the gallery's current photo, passing its photoId as the
 * "photo_id" extra.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the comments of the current photo.
 */
final class CommentClickListener implements View.OnClickListener {
    private PhotoGalleryActivity activity;

    CommentClickListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, PhotoCommentActivity.class);
        // The position is read at click time, so the id follows whichever page is shown when the
        // button is tapped.
        intent.putExtra("photo_id", activity.photos.get(activity.position).photoId);
        activity.startActivity(intent);
    }
}
