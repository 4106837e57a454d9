package com.zaltatro.fanxing.core.protocol.photo.entity;

import java.util.List;

/**
 * A user's album, newest first.
 */
public class PhotoListInfoEntity {
    public List<PhotoInfoEntity> list;
}
