package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * Send button of the reply dialog: an empty message or code is refused with a toast and the
 * dialog stays; otherwise the dialog closes and the message goes to the board of userId.
 */
final class LeaveMessageReplySendListener implements View.OnClickListener {
    private InformationLeaveMessageActivity activity;
    private EditText messageEdit;
    private EditText codeEdit;
    private Dialog dialog;
    private String userId;

    LeaveMessageReplySendListener(InformationLeaveMessageActivity activity, EditText messageEdit, EditText codeEdit,
            Dialog dialog, String userId) {
        this.activity = activity;
        this.messageEdit = messageEdit;
        this.codeEdit = codeEdit;
        this.dialog = dialog;
        this.userId = userId;
    }

    @Override
    public final void onClick(View v) {
        String messageText = messageEdit.getText().toString();
        String codeText = codeEdit.getText().toString();
        if (TextUtils.isEmpty(messageText)) {
            CommonUtils.showShortToast(activity.context, R.string.fanxing_my_information_leavemessage_empty);
        } else if (TextUtils.isEmpty(codeText)) {
            CommonUtils.showShortToast(activity.context, R.string.fanxing_my_information_leavemessage_codeempty);
        } else {
            CommonUtils.hideKeyboard(activity.context, v);
            dialog.dismiss();
            InformationLeaveMessageActivity.sendMessage(activity, userId, messageText, codeText);
        }
    }
}
