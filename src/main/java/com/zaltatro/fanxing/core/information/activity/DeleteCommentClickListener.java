/*
 * Handles the delete entry of a comment's action dialog: it closes the dialog and passes the
 * comment's id to the activity's deleteComment.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

/**
 * Closes the action dialog and deletes the comment.
 */
final class DeleteCommentClickListener implements View.OnClickListener {
    private PhotoCommentActivity activity;
    private PhotoCommentEntity entity;
    private Dialog dialog;

    DeleteCommentClickListener(PhotoCommentActivity activity, PhotoCommentEntity entity, Dialog dialog) {
        this.activity = activity;
        this.entity = entity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Only the id is passed on; the entity stored in the constructor is used for nothing else.
        activity.deleteComment(entity.commentId);
    }
}
