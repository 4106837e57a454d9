/*
 * When the ticket dialog is cancelled, hides the soft keyboard tied to the ticket count field, so
 * it does not stay up after the dialog.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.content.DialogInterface;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class TicketDialogCancelListener implements DialogInterface.OnCancelListener {
    private LiveRoomGrabseatFragment fragment;

    TicketDialogCancelListener(LiveRoomGrabseatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        CommonUtils.hideKeyboard(fragment.activity, fragment.ticketCountEdit);
    }
}
