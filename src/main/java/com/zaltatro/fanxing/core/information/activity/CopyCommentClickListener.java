/*
 * Handles the copy entry of a comment's action dialog. It dismisses the dialog, puts the comment's
 * content on the system clipboard as plain text, and shows a short toast that is kept in the
 * activity's toast field.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

/**
 * Closes the action dialog and puts the comment's text on the clipboard.
 */
final class CopyCommentClickListener implements View.OnClickListener {
    private PhotoCommentActivity activity;
    private PhotoCommentEntity entity;
    private Dialog dialog;

    CopyCommentClickListener(PhotoCommentActivity activity, PhotoCommentEntity entity, Dialog dialog) {
        this.activity = activity;
        this.entity = entity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "content" is only the clip's label; the pasted text is entity.content.
        clipboard.setPrimaryClip(ClipData.newPlainText("content", entity.content));
        activity.toast = CommonUtils.showShortTextToast(activity.context, "已复制");
    }
}
