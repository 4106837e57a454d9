/*
 * Result of kicking a viewer, on the main thread.
 */
package com.zaltatro.fanxing.core.protocol.manage;

public interface KickCallback {

    void onSuccess();

    void onFailure(String message);
}
