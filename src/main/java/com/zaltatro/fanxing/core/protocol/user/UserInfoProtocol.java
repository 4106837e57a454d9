/*
 * Asks for a user's total info on behalf of myUserId and lets UserInfoListener turn the answer
 * into UserTotalInfoCallback calls.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 用户信息Protocol: a user's profile as seen by myUserId (whether I follow the user).
 */
public final class UserInfoProtocol extends BaseProtocol {
    public UserInfoProtocol(Context context) {
        super(context);
    }

    public final void request(String userId, String myUserId, UserTotalInfoCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId", userId);
            json.putOpt("myUserId", myUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // myUserId goes both into the body and as request's third argument; putOpt leaves out any
        // null value.
        request("MobileService.UserService.getUserTotalInfo", json, myUserId, new UserInfoListener(callback));
    }
}
