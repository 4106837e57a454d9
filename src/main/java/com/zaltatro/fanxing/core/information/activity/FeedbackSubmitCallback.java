package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.feedback.QuestionCallback;

/**
 * Result of sending feedback. On success the sent text is remembered (the same text is not sent
 * twice), the form and its drafts are emptied and the screen closes; on failure the server's
 * message shows and the form stays.
 */
final class FeedbackSubmitCallback implements QuestionCallback {
    private FeedbackActivity activity;
    private String sendingContent;

    FeedbackSubmitCallback(FeedbackActivity activity, String sendingContent) {
        this.activity = activity;
        this.sendingContent = sendingContent;
    }

    @Override
    public final void onSuccess() {
        activity.dialog.cancel();
        activity.prefs.edit().putString("last_send_content", sendingContent)
                .putString("last_edit_content", "").commit();
        activity.contentEdit.setText("");
        activity.toast = CommonUtils.showShortTextToast(activity.context, "提交成功，感谢您的反馈");
        activity.finish();
    }

    @Override
    public final void onFailure(String message) {
        activity.dialog.cancel();
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
    }
}
