/*
 * Receives the parsed room info, or a failure message from RoomInfoProtocol.
 */
package com.zaltatro.fanxing.core.protocol.room;

import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;

public interface RoomInfoCallback {

    void onSuccess(LiveRoomSession.RoomInfo roomInfo);

    void onFailure(String message);
}
