package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;

import java.util.Random;

/**
 * Prepares the live-room state once per process: a guest identity for watching logged out.
 */
public final class LiveRoomInitializer {

    public static synchronized void init(Context context) {
        if (LiveRoomSession.currentUser == null) {
            LiveRoomSession.User guest = new LiveRoomSession.User();
            int number = 100000 + new Random().nextInt(900000);
            guest.id = "-" + number;
            guest.name = "游客" + number;
            LiveRoomSession.currentUser = guest;
        }
    }
}
