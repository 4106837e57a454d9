package com.zaltatro.fanxing.core.common.liveroom;

/**
 * The current live room and who watches it. The live room puts its room info here once it has
 * loaded (setRoomInfo); readers know it as roomInfo, data and LiveRoomData. The guest identity is
 * made by LiveRoomInitializer.
 */
public final class LiveRoomSession {

    public static String roomId;

    public static RoomInfo roomInfo;

    /** The same room info as roomInfo. */
    public static RoomInfo data;

    public static String roomTitle;

    /** The viewer when logged out: a guest, whose id starts with "-". */
    public static User currentUser;

    /** Height in dp of the blank under each chat page. */
    public static float chatFillHeight;

    /** Makes info the current room under every name it is read by. */
    public static void setRoomInfo(RoomInfo info) {
        roomInfo = info;
        data = info;
        roomId = info.roomId;
        roomTitle = info.title;
        LiveRoomData.roomInfo = info;
        LiveRoomData.starData = info.starData;
        LiveRoomData.starId = info.starData.userId;
    }

    /** Whether the viewer is a member (member emoji), as the room info told. */
    public static boolean isMember() {
        RoomInfo info = roomInfo;
        return info != null && info.isMember;
    }

    public static class RoomInfo {
        public String roomId;
        public String title;
        public boolean isMember;
        public StarData starData;
        public LiveData liveData;
        public SocketConfig socketConfig;
    }

    public static class StarData {
        public String userId;
        public String nickName;
        public String userLogo;
        public String starLevel;
    }

    /** The show on now: its name (empty while the star is not live) and its streams. */
    public static class LiveData {
        public String liveName;
        public String streamUrl;
        public String backupStreamUrl;
    }

    /** The room's chat socket, and the values its entry sends back. */
    public static class SocketConfig {
        public String host;
        public int port;
        public String enter;
        public String ext;
    }

    public static class User {
        public String id;
        public String name;
    }
}
