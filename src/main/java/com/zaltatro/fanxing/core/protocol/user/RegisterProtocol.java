/*
 * Sends userName, password, nickName and code as one JSON body to the register method and lets
 * RegisterListener turn the answer into RegisterCallback calls.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 注册Protocol: the captcha code is the one shown for this device's "register" image.
 */
public final class RegisterProtocol extends BaseProtocol {
    public RegisterProtocol(Context context) {
        super(context);
    }

    public final void register(String userName, String password, String nickName, String code,
            RegisterCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so any null argument is absent from the body; the catch
            // covers the JSONException that putOpt declares.
            json.putOpt("userName", userName);
            json.putOpt("password", password);
            json.putOpt("nickName", nickName);
            json.putOpt("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.UserService.register", json, null, new RegisterListener(callback));
    }
}
