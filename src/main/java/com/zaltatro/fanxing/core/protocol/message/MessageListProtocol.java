/*
 * Requests one page of a user's message board and lets MessageListListener parse the reply.
 */
package com.zaltatro.fanxing.core.protocol.message;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 留言列表Protocol: one page of userId's message board, newest first.
 */
public final class MessageListProtocol extends BaseProtocol {
    public MessageListProtocol(Context context) {
        super(context);
    }

    /**
     * page and pageSize are sent as given, with no range check; a null userId is left out of the
     * request by putOpt rather than sent as null.
     */
    public final void load(String userId, int page, int pageSize, MessageListCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId", userId);
            json.put("page", page);
            json.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.MessageService.getMessageList", json, null, new MessageListListener(callback));
    }
}
