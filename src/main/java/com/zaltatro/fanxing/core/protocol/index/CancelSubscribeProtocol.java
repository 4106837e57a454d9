/*
 * Builds the starUserId parameter by hand and sends the cancel call with no user tag;
 * CancelSubscribeListener turns the reply into the callback's success or failure.
 */
package com.zaltatro.fanxing.core.protocol.index;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 取消订阅Protocol: the logged-in user stops the notices of starUserId.
 */
public final class CancelSubscribeProtocol extends BaseProtocol {
    public CancelSubscribeProtocol(Context context) {
        super(context);
    }

    public final void cancel(String starUserId, CancelSubscribeCallback callback) {
        JSONObject json = new JSONObject();
        // putOpt leaves the key out when starUserId is null, so the call then goes out with empty
        // parameters.
        try {
            json.putOpt("starUserId", starUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.SubscribeService.cancel", json, null, new CancelSubscribeListener(callback));
    }
}
