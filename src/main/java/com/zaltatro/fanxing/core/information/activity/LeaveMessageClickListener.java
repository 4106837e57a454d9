/*
 * Handles the send button of a comment dialog for a PhotoCommentActivity. It requires non-empty
 * message and code fields, then hides the keyboard, closes the dialog and passes the target id,
 * message and code to activity.sendComment. The views, dialog and target id are fixed when the
 * listener is built.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class LeaveMessageClickListener implements View.OnClickListener {
    private PhotoCommentActivity activity;
    private EditText codeEdit;
    private Dialog dialog;
    private EditText messageEdit;
    private String targetId;

    LeaveMessageClickListener(PhotoCommentActivity activity, EditText messageEdit, EditText codeEdit, Dialog dialog, String targetId) {
        this.activity = activity;
        this.messageEdit = messageEdit;
        this.codeEdit = codeEdit;
        this.dialog = dialog;
        this.targetId = targetId;
    }

    @Override
    public final void onClick(View v) {
        // Text is taken untrimmed, so a message of only spaces passes the empty check.
        String messageText = this.messageEdit.getText().toString();
        String codeText = this.codeEdit.getText().toString();
        // An empty message is reported before the code, and either failure leaves the dialog open
        // for another try.
        if (TextUtils.isEmpty(messageText)) {
            CommonUtils.showShortToast(this.activity.context, R.string.fanxing_my_information_leavemessage_empty);
        } else if (TextUtils.isEmpty(codeText)) {
            CommonUtils.showShortToast(this.activity.context, R.string.fanxing_my_information_leavemessage_codeempty);
        } else {
            // The keyboard is hidden and the dialog dismissed before sending, so the dialog is
            // already gone by the time sendComment runs.
            CommonUtils.hideKeyboard(this.activity.context, v);
            this.dialog.dismiss();
            this.activity.sendComment(this.targetId, messageText, codeText);
        }
    }
}
