/*
 * Fetches a room's info by roomId, parses it with ProtocolData into LiveRoomSession.RoomInfo, and
 * delivers it to RoomInfoCallback only when the star data is present.
 */
package com.zaltatro.fanxing.core.protocol.room;

import android.content.Context;

import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;

/**
 * 房间信息Protocol: the star, the show and its streams, and the chat socket to join.
 */
public final class RoomInfoProtocol extends BaseProtocol {
    public RoomInfoProtocol(Context context) {
        super(context);
    }

    public final void request(String roomId, final RoomInfoCallback callback) {
        // ProtocolData.params takes alternating key and value arguments, and the third argument of
        // request stays null here.
        request("MobileService.RoomService.getRoomInfo", ProtocolData.params("roomId", roomId), null,
                new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        LiveRoomSession.RoomInfo info = ProtocolData.parse(data, LiveRoomSession.RoomInfo.class);
                        // A body that parses but lacks starData is treated like an unparsable one
                        // and reported as 数据错误, so callers can read starData without a null check.
                        if (info != null && info.starData != null) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFailure("数据错误");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        callback.onFailure(message);
                    }
                });
    }
}
