/*
 * Checks the typed ticket count against the seat's minimum and, when it passes, asks the grab-seat
 * fragment to grab that seat.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.room.entity.SeatInfoEntity;

import java.util.Map;

/**
 * Grabs the seat with the tickets entered (100 star coins each): at least the seat's price, more
 * than it when someone sits there.
 */
final class TicketOkClickListener implements View.OnClickListener {
    private LiveRoomGrabseatFragment fragment;
    private int ticketCount;
    private SeatInfoEntity seat;

    TicketOkClickListener(LiveRoomGrabseatFragment fragment, int ticketCount, SeatInfoEntity seat) {
        this.fragment = fragment;
        this.ticketCount = ticketCount;
        this.seat = seat;
    }

    @Override
    public final void onClick(View view) {
        // An empty seat accepts its price, while an occupied one needs one more: price 10 with a
        // nickname gives least 11.
        int least = TextUtils.isEmpty(seat.nickName) ? ticketCount : ticketCount + 1;
        String text = fragment.ticketCountEdit.getText().toString().trim();
        // Text with any non-digit counts as 0 tickets, which fails the check below whenever least
        // is above 0.
        int tickets = TextUtils.isDigitsOnly(text) ? CommonUtils.parseIntSafe(text) : 0;
        if (tickets < least) {
            fragment.toast = CommonUtils.showShortTextToast(fragment.activity, "至少需要" + least + "张票");
            return;
        }
        // The seat's key is found by identity, so if the map no longer holds this very object,
        // nothing is sent.
        for (Map.Entry<String, SeatInfoEntity> entry : fragment.seatInfoMap.entrySet()) {
            if (entry.getValue() == seat) {
                CommonUtils.hideKeyboard(fragment.activity, fragment.ticketCountEdit);
                // Example: 12 tickets send "12" with a cost of 1200.
                fragment.requestGrabSend(String.valueOf(tickets), entry.getKey(), tickets * 100);
            }
        }
    }
}
