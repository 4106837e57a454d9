package com.zaltatro.fanxing.core.protocol.index;

/**
 * Result of cancelling a subscription, on the main thread.
 */
public interface CancelSubscribeCallback {

    void onSuccess();

    void onFailure();
}
