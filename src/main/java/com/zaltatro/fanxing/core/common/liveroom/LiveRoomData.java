package com.zaltatro.fanxing.core.common.liveroom;

/**
 * The current room's star, as the room's lists read it; set with LiveRoomSession.setRoomInfo.
 */
public final class LiveRoomData {

    public static LiveRoomSession.RoomInfo roomInfo;

    public static LiveRoomSession.StarData starData;

    public static String starId;
}
