/*
 * Binds FansListProtocol to the getSuperFans op; all request work is in the base class.
 */
package com.zaltatro.fanxing.core.protocol.fans;

import android.content.Context;

/**
 * 超级粉丝榜Protocol
 */
public final class SuperFansProtocol extends FansListProtocol {
    public SuperFansProtocol(Context context) {
        super(context, "getSuperFans");
    }
}
