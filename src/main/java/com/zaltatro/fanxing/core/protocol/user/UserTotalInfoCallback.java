/*
 * Receives a parsed user profile, or a failure message, from UserInfoListener.
 */
package com.zaltatro.fanxing.core.protocol.user;

import com.zaltatro.fanxing.core.protocol.user.entity.UserTotalInfoEntity;

public interface UserTotalInfoCallback {

    void onSuccess(UserTotalInfoEntity entity);

    void onFail(String message);
}
