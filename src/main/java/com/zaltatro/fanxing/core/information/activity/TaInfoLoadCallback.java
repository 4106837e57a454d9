/*
 * Receives the profile data requested by InformationTaInfoActivity. Both outcomes close the
 * waiting dialog first. Success passes the entity to showUserInfo, and failure shows the message
 * as a toast kept on the activity.
 */
package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.user.UserTotalInfoCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserTotalInfoEntity;

final class TaInfoLoadCallback implements UserTotalInfoCallback {
    private InformationTaInfoActivity activity;

    TaInfoLoadCallback(InformationTaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(UserTotalInfoEntity entity) {
        // Closing the dialog before rendering means a failure inside showUserInfo does not leave
        // the dialog up.
        this.activity.waitingDialog.cancel();
        InformationTaInfoActivity.showUserInfo(this.activity, entity);
    }

    @Override
    public final void onFail(String msg) {
        this.activity.waitingDialog.cancel();
        this.activity.toast = CommonUtils.showShortTextToast(this.activity.context, msg);
    }
}
