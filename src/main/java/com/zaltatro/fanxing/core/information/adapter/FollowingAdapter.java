package com.zaltatro.fanxing.core.information.adapter;

import android.content.Context;

import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;

/**
 * 关注列表的适配器: the same rows as the fans list.
 */
public final class FollowingAdapter extends FansAdapter {
    public FollowingAdapter(Context context, FadeInImageLoader imageLoader) {
        super(context, imageLoader);
    }
}
