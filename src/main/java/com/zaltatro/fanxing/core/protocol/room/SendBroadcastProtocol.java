/*
 * Sends a broadcast for a star and a user and reports the bare outcome to SendBroadcastCallback.
 */
package com.zaltatro.fanxing.core.protocol.room;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;

/**
 * 直播间广播Protocol: a paid speaker message every room shows.
 */
public final class SendBroadcastProtocol extends BaseProtocol {
    public SendBroadcastProtocol(Context context) {
        super(context);
    }

    public final void sendBroadcast(String starUserId, String content, String userId,
            final SendBroadcastCallback callback) {
        // userId goes both into the parameters and as the third argument of request, which
        // RoomInfoProtocol, SeatListRequest and ViewerListProtocol leave null.
        request("MobileService.RoomService.sendBroadcast", ProtocolData.params("starUserId", starUserId,
                "content", content, "userId", userId), userId, new ProtocolListener() {
            @Override
            public void onSuccess(String data) {
                // The response body is ignored.
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
