/*
 * Attached to the verification-code image of the message dialog. Each tap calls
 * CommonUtils.loadImage with the activity's context, that same image view and the key "message",
 * so the view gets a new code image.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * Tapping reloads the verification image under the key "message" into the given view.
 */
final class LeaveMessageReplyCodeListener implements View.OnClickListener {
    private InformationLeaveMessageActivity activity;
    private ImageView imageView;

    LeaveMessageReplyCodeListener(InformationLeaveMessageActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View v) {
        CommonUtils.loadImage(activity.context, imageView, "message");
    }
}
