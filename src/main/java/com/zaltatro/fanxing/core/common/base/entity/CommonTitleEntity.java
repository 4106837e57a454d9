package com.zaltatro.fanxing.core.common.base.entity;

/**
 * What the shared title bar shows: the title, the left image style (1 = selector) and which right
 * view shows (3 button, 4 text with an optional end drawable, 5 image).
 */
public class CommonTitleEntity {

    public String title;

    public int leftType;

    public int rightType;

    public String rightTxt;

    public int rightTextDrawableRid;

    public int rightImageRid;
}
