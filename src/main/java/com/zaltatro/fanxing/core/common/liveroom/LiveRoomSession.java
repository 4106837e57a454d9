package com.zaltatro.fanxing.core.common.liveroom;

/**
 * The current live room and who watches it. Filled by the live room once its room info has
 * loaded; the guest identity is made by LiveRoomInitializer.
 */
public final class LiveRoomSession {

    public static String roomId;

    public static RoomInfo roomInfo;

    /** The viewer when logged out: a guest, whose id starts with "-". */
    public static User currentUser;

    public static class RoomInfo {
        public StarData starData;
        public SocketConfig socketConfig;
    }

    public static class StarData {
        public String userId;
        public String nickName;
        public String userLogo;
    }

    public static class SocketConfig {
        public String enter;
        public String ext;
    }

    public static class User {
        public String id;
        public String name;
    }
}
