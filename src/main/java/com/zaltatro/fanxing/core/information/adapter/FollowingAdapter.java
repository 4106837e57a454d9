package com.zaltatro.fanxing.core.information.adapter;

import android.content.Context;

import com.zaltatro.fanxing.core.common.image.ImageLoader2;

/**
 * 关注列表的适配器: the same rows as the fans list.
 */
public final class FollowingAdapter extends FansAdapter {
    public FollowingAdapter(Context context, ImageLoader2 imageLoader) {
        super(context, imageLoader);
    }
}
