package com.zaltatro.fanxing.core.protocol.message.entity;

/**
 * One message on a user's board: who wrote it (userId, nickName, userLogo), what and when.
 */
public class MessageEntity {
    public String messageId;
    public String userId;
    public String nickName;
    public String userLogo;
    public String content;
    public String addTime;
}
