package com.zaltatro.fanxing.core.protocol.photo;

/**
 * Result of an action on a photo or a comment (praise, cancel, delete, send), on the main thread.
 */
public interface PhotoRequestCallback {

    void onSuccess();

    void onFailure(String message);
}
