package com.zaltatro.fanxing.core.information.adapter;

import com.zaltatro.fanxing.core.protocol.index.entity.UserStarNoticeEntity;

/**
 * A subscription row's notice button was tapped.
 */
public interface StarNoticeListener {
    void onStarNoticeClick(UserStarNoticeEntity entity);
}
