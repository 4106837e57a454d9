/*
 * Turns a message-board response into MessageEntity objects with Gson and hands them to
 * MessageListCallback, mapping every unparsable body to one fixed failure message.
 */
package com.zaltatro.fanxing.core.protocol.message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

import java.util.List;

final class MessageListListener implements ProtocolListener {
    private MessageListCallback callback;

    MessageListListener(MessageListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        List<MessageEntity> messages = null;
        try {
            messages = new Gson().fromJson(data, new TypeToken<List<MessageEntity>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers a null, empty or literal null body and a Gson exception caught above; an
        // empty JSON array still parses to an empty list and counts as success.
        if (messages != null) {
            callback.onSuccess(messages);
        } else {
            callback.onFailure("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        callback.onFailure(message);
    }
}
