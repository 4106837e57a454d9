/*
 * Result of sending a fly-screen message, on the main thread.
 */
package com.zaltatro.fanxing.core.protocol.flyscreen;

public interface FlyScreenCallback {

    void onSuccess();

    void onFailure(String message);
}
