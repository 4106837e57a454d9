/*
 * Album screen for one user. onCreate reads the owner's id, sets the title, wires the grid to an
 * image-loading adapter and starts the first load. loadPhotos sends a photo-list request for
 * userId; its callback fills the adapter, toggles the no-data view and forwards the list to an
 * open gallery. The package-private fields are read and written directly by PhotoItemClickListener
 * and PhotoListLoadCallback.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.information.adapter.PhotoGridAdapter;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.PhotoListProtocol;

/**
 * 相册: the photos of the user in the "uid" extra. A tap opens the gallery at that photo; when a
 * photo or its comments change there ("update"), the album loads again and hands the gallery the
 * new list ("change").
 */
public class PhotoListActivity extends BaseTitleActivity {
    String userId;
    PhotoGridAdapter adapter;
    GridView gridView;
    View noDataView;
    Toast toast;

    final void loadPhotos() {
        new PhotoListProtocol(context).request(userId, new PhotoListLoadCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_photo_list_activity);
        userId = getIntent().getStringExtra("uid");
        CommonTitleEntity titleEntity = new CommonTitleEntity();
        titleEntity.title = getString(R.string.fanxing_photo_list_title);
        applyTitleEntity(titleEntity);
        adapter = new PhotoGridAdapter(context, new FadeInImageLoader(context));
        gridView = (GridView) findViewById(R.id.photo_grid);
        noDataView = findViewById(R.id.nodata_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PhotoItemClickListener(this));
        // This must run after the adapter and noDataView are set, because the load callback writes
        // into both.
        loadPhotos();
    }

    public void onEventMainThread(PhotoGalleyEvent event) {
        // Only "update" triggers a reload. The "change" event that this screen's own load callback
        // posts falls through here, so a reload does not start another one.
        if (event != null && "update".equals(event.method)) {
            loadPhotos();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A toast shown by a load callback may still be visible; cancelling it keeps it from
        // outliving the screen.
        if (toast != null) {
            toast.cancel();
        }
    }
}
