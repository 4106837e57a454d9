package com.zaltatro.fanxing.core.common.data;

import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;

/**
 * App-wide state that the live room's requests carry.
 */
public final class AppState {

    private static AppState instance;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /** The room a seat is grabbed in: the live room open now. */
    public String getGrabSeatParam() {
        return LiveRoomSession.roomId;
    }
}
