package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.message.MessageActionCallback;

/**
 * Result of deleting a message: the waiting dialog closes; on success the board loads again from
 * the first page, on failure the server's message shows.
 */
final class LeaveMessageDeleteCallback implements MessageActionCallback {
    private InformationLeaveMessageActivity activity;

    LeaveMessageDeleteCallback(InformationLeaveMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        activity.waitingDialog.cancel();
        activity.toast = CommonUtils.showShortTextToast(activity.context, "删除成功");
        activity.reload();
    }

    @Override
    public final void onFailure(String message) {
        activity.waitingDialog.cancel();
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
    }
}
