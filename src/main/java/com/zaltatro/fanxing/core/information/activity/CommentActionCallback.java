/*
 * Handles the result of a comment request made by PhotoCommentActivity, such as deleteComment.
 * Both outcomes first cancel the activity's waiting dialog. On success it reloads the list from
 * page one and posts an "update" gallery event. On failure it shows the message as a short toast.
 */
package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.PhotoRequestCallback;

import de.greenrobot.event.EventBus;

/**
 * 评论回调
 *
 */
final class CommentActionCallback implements PhotoRequestCallback {
    /**
     * Activity
     */
    private PhotoCommentActivity activity;

    /**
     * 评论回调
     *
     * @param activity Activity
     */
    CommentActionCallback(PhotoCommentActivity activity) {
        this.activity = activity;
    }

    /**
     * 操作成功
     */
    @Override
    public final void onSuccess() {
        activity.loadingDialog.cancel();
        activity.refresh();
        EventBus.getDefault().post(new PhotoGalleyEvent("update"));
    }

    /**
     * 操作失败
     *
     * @param msg 错误信息
     */
    @Override
    public final void onFailure(String msg) {
        activity.loadingDialog.cancel();
        // Kept on the activity so its onDestroy can cancel the toast.
        activity.toast = CommonUtils.showShortTextToast(activity.context, msg);
    }
}
