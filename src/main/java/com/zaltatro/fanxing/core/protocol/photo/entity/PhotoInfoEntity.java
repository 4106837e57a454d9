package com.zaltatro.fanxing.core.protocol.photo.entity;

import java.io.Serializable;

/**
 * One photo of a user's album, as the viewer sees it: hasParise is "1" when the viewer has praised
 * it. Two entities are equal when they are the same photo.
 */
public class PhotoInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String photoId;
    public String url;
    public String urlThumb;
    public String hasParise;
    public int praiseCount;
    public int discussCount;

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoInfoEntity && photoId != null && photoId.equals(((PhotoInfoEntity) o).photoId);
    }

    @Override
    public int hashCode() {
        return photoId == null ? 0 : photoId.hashCode();
    }
}
