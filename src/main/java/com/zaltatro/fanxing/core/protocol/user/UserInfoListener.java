/*
 * Turns the raw user-info answer into UserTotalInfoCallback calls: Gson reads it into a
 * UserTotalInfoEntity for onSuccess, a null result from Gson gets onFail with a fixed message, and
 * a request failure forwards its own message.
 */
package com.zaltatro.fanxing.core.protocol.user;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.user.entity.UserTotalInfoEntity;

final class UserInfoListener implements ProtocolListener {
    private UserTotalInfoCallback callback;

    UserInfoListener(UserTotalInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        UserTotalInfoEntity entity = new Gson().fromJson(data, UserTotalInfoEntity.class);
        if (entity != null) {
            callback.onSuccess(entity);
        } else {
            callback.onFail("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        callback.onFail(message);
    }
}
