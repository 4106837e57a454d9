package com.zaltatro.fanxing.core.protocol.gift.entity;

/**
 * A gift a star received: who sent it, when (epoch seconds) and the gift's image.
 */
public class LiveGiftItemEntity {
    public String senderName;
    public String time;
    public String image;
}
