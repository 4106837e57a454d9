/*
 * One object in two listener roles. The button click shows a confirm dialog with this object as
 * the positive handler, and that dialog's callback calls deletePhoto.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.fanxing.core.common.util.DialogUtil;

/**
 * Asks first, then deletes the current photo.
 */
final class DeletePhotoClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private PhotoGalleryActivity activity;

    DeletePhotoClickListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The cancel button gets a null handler.
        DialogUtil.showDialog(activity, "提示", "确定要删除这张图片吗？", "删除", "取消", this, null);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is not checked, because only the positive button was given this listener.
        activity.deletePhoto();
    }
}
