/*
 * Binds FansListProtocol to the getLiveFans op; all request work is in the base class.
 */
package com.zaltatro.fanxing.core.protocol.fans;

import android.content.Context;

/**
 * 本场直播粉丝榜Protocol
 */
public final class LiveFansProtocol extends FansListProtocol {
    public LiveFansProtocol(Context context) {
        super(context, "getLiveFans");
    }
}
