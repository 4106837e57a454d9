package com.zaltatro.fanxing.core.protocol.user;

import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

public interface RegisterCallback {

    /** Registered; the new user is logged in as the entity says. */
    void onSuccess(UserInfoEntity result);

    void onFail(String message);
}
