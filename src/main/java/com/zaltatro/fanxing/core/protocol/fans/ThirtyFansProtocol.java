/*
 * Binds FansListProtocol to the getThirtyFans op; all request work is in the base class.
 */
package com.zaltatro.fanxing.core.protocol.fans;

import android.content.Context;

/**
 * 三十日粉丝榜Protocol
 */
public final class ThirtyFansProtocol extends FansListProtocol {
    public ThirtyFansProtocol(Context context) {
        super(context, "getThirtyFans");
    }
}
