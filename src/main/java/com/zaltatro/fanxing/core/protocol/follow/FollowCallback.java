package com.zaltatro.fanxing.core.protocol.follow;

/**
 * Result of a follow or unfollow request, on the main thread.
 */
public interface FollowCallback {

    void onSuccess();

    void onFailure(String message);
}
