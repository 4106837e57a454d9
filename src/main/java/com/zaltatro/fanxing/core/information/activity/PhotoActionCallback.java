/*
 * Handles a photo request result for PhotoCommentActivity. Either way it cancels the activity's
 * loading dialog. On success it refreshes the activity and posts an "update" PhotoGalleyEvent on
 * the default EventBus; on failure it shows the message as a short toast kept in activity.toast.
 */
package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.PhotoRequestCallback;

import de.greenrobot.event.EventBus;

final class PhotoActionCallback implements PhotoRequestCallback {
    private PhotoCommentActivity activity;

    PhotoActionCallback(PhotoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        activity.loadingDialog.cancel();
        activity.refresh();
        // 更新相册事件
        EventBus.getDefault().post(new PhotoGalleyEvent("update"));
    }

    @Override
    public final void onFailure(String message) {
        activity.loadingDialog.cancel();
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
    }
}
