/*
 * Serves the reply action of a comment's action dialog on the photo comment screen. It closes that
 * dialog, then opens the send dialog with the comment's photoId and the writer's nickName.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

/**
 * Closes the action dialog and opens the send dialog, addressed to the comment's writer.
 */
final class ReplyClickListener implements View.OnClickListener {
    private PhotoCommentActivity activity;
    private PhotoCommentEntity entity;
    private Dialog dialog;

    ReplyClickListener(PhotoCommentActivity activity, PhotoCommentEntity entity, Dialog dialog) {
        this.activity = activity;
        this.entity = entity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.showSendDialog(entity.photoId, entity.nickName);
    }
}
