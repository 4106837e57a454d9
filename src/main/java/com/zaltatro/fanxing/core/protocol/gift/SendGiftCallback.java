/*
 * Result of sending a gift, on the main thread.
 */
package com.zaltatro.fanxing.core.protocol.gift;

public interface SendGiftCallback {

    void onSuccess();

    void onFailure(String message);
}
