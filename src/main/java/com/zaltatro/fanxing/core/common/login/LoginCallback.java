package com.zaltatro.fanxing.core.common.login;

import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

/**
 * Result of a login, on the main thread.
 */
public interface LoginCallback {

    void onLoginSuccess(UserInfoEntity entity);

    void onLoginFailure(String errorMessage);
}
