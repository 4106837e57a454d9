package com.zaltatro.fanxing.core.protocol.room;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;

/**
 * 抢座Protocol: takes a seat of the room for tickets (seatPrice star coins); the room reloads its
 * seats on the socket's seat message.
 */
public final class GrabSeatRequest extends BaseProtocol {
    public GrabSeatRequest(Context context) {
        super(context);
    }

    public final void request(String tickets, String seat, int seatPrice, String roomId,
            final GrabSeatCallback callback) {
        request("MobileService.RoomService.grabSeat", ProtocolData.params("roomId", roomId, "seat", seat,
                "tickets", tickets, "price", seatPrice), null, new ProtocolListener() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
