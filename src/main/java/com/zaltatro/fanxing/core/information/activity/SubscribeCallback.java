/*
 * Receives the result of a cancel-subscription request for InformationSubscribeActivity. Both
 * outcomes close the activity's waiting dialog. Success reloads the list, and failure shows a
 * toast.
 */
package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.index.CancelSubscribeCallback;

final class SubscribeCallback implements CancelSubscribeCallback {
    private InformationSubscribeActivity activity;

    SubscribeCallback(InformationSubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        this.activity.waitingDialog.cancel();
        // Reloads so the cancelled subscription drops out of the shown list.
        this.activity.reload();
    }

    @Override
    public final void onFailure() {
        this.activity.waitingDialog.cancel();
        // The toast is stored on the activity so it can be cancelled later.
        this.activity.toast = CommonUtils.showShortToast(this.activity.context, R.string.fanxing_cancel_subscribe_star_fail);
    }
}
