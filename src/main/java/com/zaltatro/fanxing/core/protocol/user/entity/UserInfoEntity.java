package com.zaltatro.fanxing.core.protocol.user.entity;

/**
 * The logged-in user as login and register answer it: who the user is, the balance, and the
 * session (accessToken, pid, deviceId) that later requests and the chat socket present.
 */
public class UserInfoEntity {
    public String userId;
    public String kugouId;
    public String userName;
    public String nickName;
    public String userLogo;
    public String richLevel;
    public String coin;
    public String accessToken;
    public String pid;
    public String deviceId;
}
