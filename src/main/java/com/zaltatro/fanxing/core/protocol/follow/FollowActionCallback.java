package com.zaltatro.fanxing.core.protocol.follow;

/**
 * The profile screen's follow and unfollow callbacks, handed to FollowProtocol and
 * UnFollowProtocol.
 */
public interface FollowActionCallback extends FollowCallback {
}
