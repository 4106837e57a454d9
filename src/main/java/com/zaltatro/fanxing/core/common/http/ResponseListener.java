package com.zaltatro.fanxing.core.common.http;

/**
 * Result of one HTTP request, delivered on the main thread: the body, or a message saying why
 * there is none.
 */
public abstract class ResponseListener {

    public abstract void onSuccess(String body);

    public abstract void onFailure(String message);
}
