/*
 * Wraps a caller's LoginCallback so that a successful login is recorded before the caller hears of
 * it. The entity goes into UserConfig, the name and password go into the settings the silent login
 * reads, and two events are posted. A failure stores nothing and is only forwarded.
 */
package com.zaltatro.fanxing.core.common.login;

import android.content.Context;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

import de.greenrobot.event.EventBus;

/**
 * Stores a successful login, then passes the result on to the caller's callback, if any.
 */
final class LoginStoreCallback implements LoginCallback {

    private Context context;
    private String userName;
    private String password;
    private LoginCallback callback;

    LoginStoreCallback(Context context, String userName, String password, LoginCallback callback) {
        // LoginManager passes the application context here, so this callback holds no activity
        // while the request runs.
        this.context = context;
        this.userName = userName;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void onLoginSuccess(UserInfoEntity entity) {
        // The user is stored before any event is posted, so subscribers that read UserConfig on
        // UserInfoChangedEvent or LoginSuccessEvent already see the new user.
        UserConfig.getInstance().setUserInfo(entity);
        CommonUtils.setSettingValue(context, "KEY_USERNAME", userName);
        CommonUtils.setSettingValue(context, "KEY_PASSWORD", password);
        EventBus.getDefault().post(new UserInfoChangedEvent());
        EventBus.getDefault().post(new LoginSuccessEvent());
        // The callback may be null, as with a silent login started without one.
        if (callback != null) {
            callback.onLoginSuccess(entity);
        }
    }

    @Override
    public final void onLoginFailure(String errorMessage) {
        if (callback != null) {
            callback.onLoginFailure(errorMessage);
        }
    }
}
