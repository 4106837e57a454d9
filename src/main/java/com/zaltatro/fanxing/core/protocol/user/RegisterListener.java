/*
 * Turns the raw register answer into RegisterCallback calls: Gson reads it into a UserInfoEntity
 * for onSuccess, a null result from Gson gets onFail with a fixed message, and a request failure
 * passes its own message to onFail.
 */
package com.zaltatro.fanxing.core.protocol.user;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

final class RegisterListener implements ProtocolListener {
    private RegisterCallback callback;

    RegisterListener(RegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        UserInfoEntity entity = new Gson().fromJson(data, UserInfoEntity.class);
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
