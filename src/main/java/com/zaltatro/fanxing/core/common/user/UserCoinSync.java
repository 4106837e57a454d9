package com.zaltatro.fanxing.core.common.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;

/**
 * Reloads the logged-in user's star-coin balance from the server (after a recharge);
 * UserInfoChangedEvent follows once it has loaded.
 */
public final class UserCoinSync {

    private static UserCoinSync instance;

    public static synchronized UserCoinSync getInstance() {
        if (instance == null) {
            instance = new UserCoinSync();
        }
        return instance;
    }

    public void refresh(Context context) {
        String userId = UserConfig.getInstance().getUserId();
        if (userId != null) {
            new UserInfoProtocol(context).request(userId, userId, new CoinSyncCallback(userId));
        }
    }
}
