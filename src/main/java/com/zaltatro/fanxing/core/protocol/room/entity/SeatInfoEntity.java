package com.zaltatro.fanxing.core.protocol.room.entity;

/**
 * A seat of the room: its occupant (empty when free) and the star coins it takes to grab it
 * (100 per ticket).
 */
public class SeatInfoEntity {
    public String userLogo;
    public String nickName;
    public String cost;
}
