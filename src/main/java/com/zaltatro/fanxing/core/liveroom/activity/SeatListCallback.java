/*
 * Receives the room's seat list, replaces the grab-seat fragment's seat map with it and redraws
 * the seats.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.protocol.room.SeatCallback;
import com.zaltatro.fanxing.core.protocol.room.entity.SeatInfoEntity;

import java.util.Map;

final class SeatListCallback implements SeatCallback {
    private LiveRoomGrabseatFragment fragment;

    SeatListCallback(LiveRoomGrabseatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Map<String, SeatInfoEntity> seats) {
        // Cleared first, so seats missing from the reply do not linger.
        fragment.seatInfoMap.clear();
        fragment.seatInfoMap.putAll(seats);
        fragment.refreshSeatViews();
    }

    @Override
    public final void onFailure(String message) {
        // A failure is only logged, and the seats already shown stay.
        AppLogger.error("seat list: " + message);
    }
}
