package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.PhotoRequestCallback;

import de.greenrobot.event.EventBus;

/**
 * Result of deleting a photo: the album is told to reload, and its new list ("change") then
 * replaces the pages; the gallery closes when the last photo is gone. A failure shows the server's
 * message.
 */
final class DeletePhotoCallback implements PhotoRequestCallback {
    private PhotoGalleryActivity activity;

    DeletePhotoCallback(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        activity.dataChanged = true;
        activity.toast = CommonUtils.showShortTextToast(activity.context, "删除成功");
        if (activity.photos.size() <= 1) {
            activity.finish();
        }
        EventBus.getDefault().post(new PhotoGalleyEvent("update"));
    }

    @Override
    public final void onFailure(String message) {
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
    }
}
