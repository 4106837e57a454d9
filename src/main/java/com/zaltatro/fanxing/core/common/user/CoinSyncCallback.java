package com.zaltatro.fanxing.core.common.user;

import com.zaltatro.fanxing.core.common.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.protocol.user.UserTotalInfoCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserTotalInfoEntity;

import de.greenrobot.event.EventBus;

/**
 * Puts the reloaded balance into UserConfig, if the same user is still logged in, and tells the
 * screens.
 */
final class CoinSyncCallback implements UserTotalInfoCallback {

    private String userId;

    CoinSyncCallback(String userId) {
        this.userId = userId;
    }

    @Override
    public final void onSuccess(UserTotalInfoEntity entity) {
        UserConfig config = UserConfig.getInstance();
        if (userId.equals(config.getUserId())) {
            config.info.coin = entity.coin;
            EventBus.getDefault().post(new UserInfoChangedEvent());
        }
    }

    @Override
    public final void onFail(String message) {
    }
}
