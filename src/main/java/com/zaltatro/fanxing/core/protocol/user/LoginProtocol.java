/*
 * Builds the login body as a JSONObject of userName and password and sends it to the login method,
 * with LoginListener turning the answer into LoginCallback calls.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 登录Protocol, sent by LoginManager.
 */
public final class LoginProtocol extends BaseProtocol {
    public LoginProtocol(Context context) {
        super(context);
    }

    public final void login(String userName, String password, LoginCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a null argument leaves its key out of the body.
            json.putOpt("userName", userName);
            json.putOpt("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.UserService.login", json, null, new LoginListener(callback));
    }
}
