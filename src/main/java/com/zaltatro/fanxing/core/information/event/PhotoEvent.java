package com.zaltatro.fanxing.core.information.event;

/**
 * Posted on the EventBus when a user's album changes; method names what happened ("upload").
 */
public class PhotoEvent {
    public String method;

    public PhotoEvent(String method) {
        this.method = method;
    }
}
