/*
 * Parses a fans or following page into FollowUserEntity objects with Gson and forwards them to
 * FollowListCallback; FansProtocol and FollowingProtocol share it.
 */
package com.zaltatro.fanxing.core.protocol.user;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.user.entity.FollowUserEntity;

import java.util.List;

final class FollowListListener implements ProtocolListener {
    private FollowListCallback callback;

    FollowListListener(FollowListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        List<FollowUserEntity> users = null;
        try {
            users = new Gson().fromJson(data, new TypeToken<List<FollowUserEntity>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty array succeeds with an empty list; a null, empty or malformed body yields null
        // and the fixed 数据错误 message, not the server's text.
        if (users != null) {
            callback.onSuccess(users);
        } else {
            callback.onFailure("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        callback.onFailure(message);
    }
}
