package com.zaltatro.fanxing.core.protocol.starcard.entity;

/**
 * What claiming the star-card gift gave: the lucky-gift line and the gift list line.
 */
public class StarCardGiftTipsEntity {
    public String luckGiftTip;
    public String giftTips;
}
