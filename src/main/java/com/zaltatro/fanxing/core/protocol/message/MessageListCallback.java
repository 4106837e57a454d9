package com.zaltatro.fanxing.core.protocol.message;

import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

import java.util.List;

/**
 * One page of a message board, on the main thread; an empty page is an empty list.
 */
public interface MessageListCallback {

    void onSuccess(List<MessageEntity> messages);

    void onFailure(String message);
}
