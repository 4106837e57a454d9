package com.zaltatro.fanxing.core.common.socket.entity;

/**
 * One message of the room's chat socket, posted on the EventBus: its command and its JSON text.
 */
public class SocketMessageEvent {
    public int cmd;
    public String msg;

    public SocketMessageEvent(int cmd, String msg) {
        this.cmd = cmd;
        this.msg = msg;
    }
}
