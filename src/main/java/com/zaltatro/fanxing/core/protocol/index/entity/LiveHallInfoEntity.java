package com.zaltatro.fanxing.core.protocol.index.entity;

/**
 * A star in the live hall. Image paths may be relative to the image host; status "1" is live.
 */
public class LiveHallInfoEntity {
    public String roomId;
    public String nickName;
    public String starLevel;
    public String starIcon;
    public String status;
    public String viewerNum;
    public String photoPath;
    public String imgPath;
}
