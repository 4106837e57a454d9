/*
 * Grid-tap handler of the album. It starts the gallery screen with the album owner's id, the
 * tapped position and a new ArrayList of every photo currently in the adapter, so the gallery can
 * page through the whole album.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Opens the gallery over the whole album, at the tapped photo.
 */
final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    private PhotoListActivity activity;

    PhotoItemClickListener(PhotoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, PhotoGalleryActivity.class);
        intent.putExtra("user_id", activity.userId);
        intent.putExtra("photo_postion", position);
        intent.putExtra("photo_list", new ArrayList<Object>(activity.adapter.getItems()));
        activity.startActivity(intent);
    }
}
