/*
 * Outcome of sending a broadcast: success carries nothing, failure the message.
 */
package com.zaltatro.fanxing.core.protocol.room;

public interface SendBroadcastCallback {

    void onSuccess();

    void onFailure(String message);
}
