/*
 * Built with the photo comment screen's send dialog, whose cancel button it serves. A click
 * dismisses only that dialog, and no comment request is made.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the send dialog: closes it, nothing sent.
 */
final class SendCancelClickListener implements View.OnClickListener {
    private PhotoCommentActivity activity;
    private Dialog dialog;

    SendCancelClickListener(PhotoCommentActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
