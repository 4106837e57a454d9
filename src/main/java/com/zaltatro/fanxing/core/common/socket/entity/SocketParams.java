package com.zaltatro.fanxing.core.common.socket.entity;

/**
 * What the chat socket's login needs: the room, the star, and the viewer's session.
 */
public class SocketParams {
    public String roomId;
    public String starUserId;
    public String accessToken;
    public String pid;
    public String deviceId;
    public String flag;
    public String enter;
    public String ext;
}
