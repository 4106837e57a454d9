/*
 * Serves the delete action of one message's action dialog. It closes that dialog, then asks the
 * activity to delete the message by its messageId alone, so the row stays on screen until the
 * activity's delete flow updates the list.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

/**
 * Closes the action dialog and deletes the message.
 */
final class LeaveMessageAlertDeleteListener implements View.OnClickListener {
    private InformationLeaveMessageActivity activity;
    private MessageEntity entity;
    private Dialog dialog;

    LeaveMessageAlertDeleteListener(InformationLeaveMessageActivity activity, MessageEntity entity, Dialog dialog) {
        this.activity = activity;
        this.entity = entity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        InformationLeaveMessageActivity.deleteMessage(activity, entity.messageId);
    }
}
