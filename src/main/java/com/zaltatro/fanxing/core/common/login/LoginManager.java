package com.zaltatro.fanxing.core.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.protocol.user.LoginProtocol;
import com.zaltatro.fanxing.user.activity.LoginActivity;

import de.greenrobot.event.EventBus;

/**
 * Who is logged in, and the ways to log in: with a name and password, silently with the saved
 * ones, or through the login screen.
 */
public final class LoginManager {

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserConfig.getInstance().getUserId());
    }

    /**
     * Logs in silently with the saved name and password; without them the callback (which may be
     * null) is told at once. Opens no screen.
     */
    public static void login(Context context, LoginCallback callback) {
        String userName = CommonUtils.getSettingValue(context, "KEY_USERNAME");
        String password = CommonUtils.getSettingValue(context, "KEY_PASSWORD");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onLoginFailure("未登录");
            }
        } else {
            login(context, userName, password, callback);
        }
    }

    /**
     * On success the user is stored, the name and password saved for the next silent login, and
     * UserInfoChangedEvent and LoginSuccessEvent posted before the callback hears it.
     */
    public static void login(Context context, String userName, String password, LoginCallback callback) {
        new LoginProtocol(context).login(userName, password,
                new LoginStoreCallback(context.getApplicationContext(), userName, password, callback));
    }

    /** Opens the login screen. */
    public static void login(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Forgets the user and the saved password, so no silent login follows. */
    public static void logout(Context context) {
        UserConfig.getInstance().setUserInfo(null);
        CommonUtils.setSettingValue(context, "KEY_PASSWORD", "");
        EventBus.getDefault().post(new UserInfoChangedEvent());
    }
}
