package com.zaltatro.fanxing.core.liveroom.entity;

/**
 * What the seat panel asks of the live room: type 1 leave the room, type 3 turn the video off
 * (data Boolean.TRUE) or on.
 */
public class GrabseatFragEvent {
    public int type;
    public Object data;

    public GrabseatFragEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
