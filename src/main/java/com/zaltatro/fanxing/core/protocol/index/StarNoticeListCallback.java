package com.zaltatro.fanxing.core.protocol.index;

import com.zaltatro.fanxing.core.protocol.index.entity.UserStarNoticeEntity;

import java.util.List;

/**
 * A user's subscriptions, on the main thread.
 */
public interface StarNoticeListCallback {

    void onSuccess(List<UserStarNoticeEntity> stars);

    void onFailure(String message);
}
