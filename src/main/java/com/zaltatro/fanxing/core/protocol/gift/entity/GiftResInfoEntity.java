package com.zaltatro.fanxing.core.protocol.gift.entity;

/**
 * How a gift is animated: the effect type (1 bursts in place, 2 flies across) and the effect's
 * image.
 */
public class GiftResInfoEntity {
    public int giftId;
    public int type;
    public String adtEffect;
}
