/*
 * Sends one delete-message call to the server and relays its outcome through
 * MessageActionListener, which drops the response body.
 */
package com.zaltatro.fanxing.core.protocol.message;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 删除留言Protocol: the board's owner or the message's writer may delete it.
 */
public final class DeleteMessageProtocol extends BaseProtocol {
    public DeleteMessageProtocol(Context context) {
        super(context);
    }

    public final void delete(String messageId, MessageActionCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null messageId, so the call then goes out with an empty object; a
            // JSON error here is only logged and the request is still sent.
            json.putOpt("messageId", messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.MessageService.delete", json, null, new MessageActionListener(callback));
    }
}
