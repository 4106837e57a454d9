/*
 * Gson fills these public fields by matching each name to a key of a comment object.
 */
package com.zaltatro.fanxing.core.protocol.photo.entity;

/**
 * One comment on a photo.
 */
public class PhotoCommentEntity {
    public String commentId;
    public String photoId;
    public String userId;
    public String nickName;
    public String userLogo;
    public String content;
    public String addTime;
}
