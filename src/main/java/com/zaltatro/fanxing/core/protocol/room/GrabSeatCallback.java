/*
 * Outcome of grabbing a seat: success carries nothing, failure the server's message.
 */
package com.zaltatro.fanxing.core.protocol.room;

public interface GrabSeatCallback {

    void onSuccess();

    void onFailure(String message);
}
