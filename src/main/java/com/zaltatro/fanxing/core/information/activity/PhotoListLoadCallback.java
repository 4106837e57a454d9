package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.PhotoListCallback;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoListInfoEntity;

import de.greenrobot.event.EventBus;

/**
 * Shows the loaded album (or the no-photo word) and hands a non-empty list to an open gallery.
 */
final class PhotoListLoadCallback implements PhotoListCallback {
    private PhotoListActivity activity;

    PhotoListLoadCallback(PhotoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(PhotoListInfoEntity photos) {
        activity.adapter.setItems(photos.list);
        activity.adapter.notifyDataSetChanged();
        activity.noDataView.setVisibility(photos.list.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty album has no page to show; the gallery closes itself when its last photo goes.
        if (!photos.list.isEmpty()) {
            EventBus.getDefault().post(new PhotoGalleyEvent("change", photos));
        }
    }

    @Override
    public final void onFailure(String message) {
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
    }
}
