package com.zaltatro.fanxing.core.protocol.index.entity;

/**
 * A star whose start-of-show notices the user has subscribed to.
 */
public class UserStarNoticeEntity {
    public String userId;
    public String nickName;
    public String userLogo;
    public String isLiving;
}
