package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.PhotoRequestCallback;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoInfoEntity;

import de.greenrobot.event.EventBus;

/**
 * Result of 赞: the photo it was sent for shows its new state and count, and the album is
 * told to reload; a failure shows the server's message.
 */
final class PraiseCallback implements PhotoRequestCallback {
    private PhotoGalleryActivity activity;
    private PhotoInfoEntity photo;

    PraiseCallback(PhotoGalleryActivity activity) {
        this.activity = activity;
        this.photo = activity.photos.get(activity.position);
    }

    @Override
    public final void onSuccess() {
        photo.hasParise = "1";
        photo.praiseCount += 1;
        activity.updateActions();
        EventBus.getDefault().post(new PhotoGalleyEvent("update"));
    }

    @Override
    public final void onFailure(String message) {
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
    }
}
