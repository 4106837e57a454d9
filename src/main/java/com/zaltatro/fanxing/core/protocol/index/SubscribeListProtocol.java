/*
 * Loads a user's subscriptions: userId goes in the parameters, not the user tag, and
 * SubscribeListListener parses the reply for the callback.
 */
package com.zaltatro.fanxing.core.protocol.index;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 订阅列表Protocol: the stars userId gets start-of-show notices from.
 */
public final class SubscribeListProtocol extends BaseProtocol {
    public SubscribeListProtocol(Context context) {
        super(context);
    }

    public final void load(String userId, StarNoticeListCallback callback) {
        JSONObject json = new JSONObject();
        // putOpt leaves out a null userId, sending an empty parameter object.
        try {
            json.putOpt("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.SubscribeService.getList", json, null, new SubscribeListListener(callback));
    }
}
