/*
 * Callback with a success and a failure outcome; neither carries any data.
 */
package com.zaltatro.fanxing.core.protocol.manage;

public interface MuteCallback {

    void onSuccess();

    void onFailure();
}
