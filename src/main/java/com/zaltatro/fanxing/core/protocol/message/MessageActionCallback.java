package com.zaltatro.fanxing.core.protocol.message;

/**
 * Result of sending or deleting a message, on the main thread.
 */
public interface MessageActionCallback {

    void onSuccess();

    void onFailure(String message);
}
