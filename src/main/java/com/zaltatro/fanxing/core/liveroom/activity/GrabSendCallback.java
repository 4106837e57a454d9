package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.user.UserCoinSync;
import com.zaltatro.fanxing.core.protocol.room.GrabSeatCallback;

/**
 * The seat is taken: the ticket dialog closes (the seats reload on the socket's seat message). A
 * refusal is shown as the server says it, and the dialog stays for another try.
 */
final class GrabSendCallback implements GrabSeatCallback {
    private LiveRoomGrabseatFragment fragment;
    private int seatPrice;

    GrabSendCallback(LiveRoomGrabseatFragment fragment, int seatPrice) {
        this.fragment = fragment;
        this.seatPrice = seatPrice;
    }

    @Override
    public final void onSuccess() {
        fragment.toast = CommonUtils.showShortTextToast(fragment.activity, "抢座成功，花费" + seatPrice + "星币");
        if (fragment.ticketDialog != null) {
            fragment.ticketDialog.dismiss();
        }
        UserCoinSync.getInstance().refresh(fragment.activity);
    }

    @Override
    public final void onFailure(String message) {
        fragment.toast = CommonUtils.showShortTextToast(fragment.activity, message);
    }
}
