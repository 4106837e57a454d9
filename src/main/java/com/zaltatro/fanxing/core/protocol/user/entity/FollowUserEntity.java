package com.zaltatro.fanxing.core.protocol.user.entity;

/**
 * One row of a fans or following list.
 */
public class FollowUserEntity {
    public String userId;
    public String nickName;
    public String userLogo;
    public String richLevel;
    public String isLiving;
}
