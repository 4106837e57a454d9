/*
 * Sends the gift-claim call with no parameters and routes the reply through StarCardGiftListener.
 */
package com.zaltatro.fanxing.core.protocol.starcard;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 领取星卡礼物Protocol: a star-card holder claims the gift once.
 */
public final class StarCardGiftProtocol extends BaseProtocol {
    public StarCardGiftProtocol(Context context) {
        super(context);
    }

    public final void request(StarCardGiftResultListener callback) {
        // An empty JSONObject, not null, is passed as the parameters.
        request("MobileService.StarCardService.getGift", new JSONObject(), null, new StarCardGiftListener(callback));
    }
}
