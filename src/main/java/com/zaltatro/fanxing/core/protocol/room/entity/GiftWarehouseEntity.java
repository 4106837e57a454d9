package com.zaltatro.fanxing.core.protocol.room.entity;

/**
 * A gift of the store: its price in star coins, and how many the user owns (warehouse only).
 */
public class GiftWarehouseEntity {
    public int giftId;
    public String giftName;
    public String image;
    public int price;
    public int num;
}
