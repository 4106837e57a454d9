package com.zaltatro.fanxing.core.protocol.user;

import com.zaltatro.fanxing.core.protocol.user.entity.FollowUserEntity;

import java.util.List;

/**
 * One page of a fans or following list, on the main thread; an empty page is an empty list.
 */
public interface FollowListCallback {

    void onSuccess(List<FollowUserEntity> users);

    void onFailure(String message);
}
