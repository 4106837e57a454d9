package com.zaltatro.fanxing.core.protocol.user.entity;

/**
 * A gift of the week's charts and the star's place on it.
 */
public class UserGiftRankEntity {
    public String giftImg;
    public String rank;
}
