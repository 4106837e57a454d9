package com.zaltatro.fanxing.core.protocol.fans.entity;

/**
 * A fan of a star: the star coins spent on the star (total) and the fan's rich level.
 */
public class FansEntity {
    public String nickName;
    public String userLogo;
    public String richLevel;
    public String total;
}
