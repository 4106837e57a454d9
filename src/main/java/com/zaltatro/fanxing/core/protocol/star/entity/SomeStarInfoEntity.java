package com.zaltatro.fanxing.core.protocol.star.entity;

/**
 * A star found by a search.
 */
public class SomeStarInfoEntity {
    public String userLogo;
    public String starLevel;
    public String nickName;
    public String roomId;
}
