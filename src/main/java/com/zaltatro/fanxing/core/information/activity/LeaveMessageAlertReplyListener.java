/*
 * Serves the reply action of one message's action dialog. It closes that dialog, then asks the
 * activity to open its reply dialog with the userId and nickName taken from the tapped message
 * entity.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

/**
 * Closes the action dialog and opens the reply dialog, addressed to the message's writer.
 */
final class LeaveMessageAlertReplyListener implements View.OnClickListener {
    private InformationLeaveMessageActivity activity;
    private MessageEntity entity;
    private Dialog dialog;

    LeaveMessageAlertReplyListener(InformationLeaveMessageActivity activity, MessageEntity entity, Dialog dialog) {
        this.activity = activity;
        this.entity = entity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.showReplyDialog(entity.userId, entity.nickName);
    }
}
