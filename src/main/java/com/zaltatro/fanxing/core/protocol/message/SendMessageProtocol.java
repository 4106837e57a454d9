package com.zaltatro.fanxing.core.protocol.message;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 发留言Protocol: writes on userId's board; the captcha code is the one shown for this device's
 * "message" image.
 */
public final class SendMessageProtocol extends BaseProtocol {
    public SendMessageProtocol(Context context) {
        super(context);
    }

    public final void send(String userId, String content, String code, MessageActionCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId", userId);
            json.putOpt("content", content);
            json.putOpt("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.MessageService.send", json, null, new MessageActionListener(callback));
    }
}
