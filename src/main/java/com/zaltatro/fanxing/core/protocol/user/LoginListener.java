/*
 * Turns the raw login answer into LoginCallback calls: Gson reads the data into a UserInfoEntity
 * for onLoginSuccess, and a null result from Gson gets onLoginFailure with a fixed message.
 */
package com.zaltatro.fanxing.core.protocol.user;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

final class LoginListener implements ProtocolListener {
    private LoginCallback callback;

    LoginListener(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        UserInfoEntity entity = new Gson().fromJson(data, UserInfoEntity.class);
        if (entity != null) {
            callback.onLoginSuccess(entity);
        } else {
            callback.onLoginFailure("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        // A request failure passes the server's own message through unchanged.
        callback.onLoginFailure(message);
    }
}
