package com.zaltatro.fanxing.core.common.user;

import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

/**
 * The logged-in user for this process (filled at login and register, emptied at logout); every
 * getter gives null while nobody is logged in. After a restart the silent login fills it again.
 */
public final class UserConfig {

    private static UserConfig instance;

    UserInfoEntity info;

    public static synchronized UserConfig getInstance() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }

    public void setUserInfo(UserInfoEntity entity) {
        info = entity;
    }

    public String getUserId() {
        return info == null ? null : info.userId;
    }

    public String getKugouId() {
        return info == null ? null : info.kugouId;
    }

    public String getUserName() {
        return info == null ? null : info.userName;
    }

    public String getUserLogo() {
        return info == null ? null : info.userLogo;
    }

    /** The star-coin balance. */
    public String getCoin() {
        return info == null ? null : info.coin;
    }

    public String getAccessToken() {
        return info == null ? null : info.accessToken;
    }

    public String getPid() {
        return info == null ? null : info.pid;
    }

    public String getDeviceId() {
        return info == null ? null : info.deviceId;
    }
}
