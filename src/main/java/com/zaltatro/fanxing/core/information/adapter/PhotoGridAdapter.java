/*
 * Shows each PhotoInfoEntity's thumbnail URL in a plain ImageView built in code rather than
 * inflated. Cells are recycled by casting convertView back to ImageView, which holds because this
 * adapter only returns ImageViews. Scale type and size are set only when a cell is first created.
 */
package com.zaltatro.fanxing.core.information.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoInfoEntity;

/**
 * The album grid: one square thumbnail per photo.
 */
public final class PhotoGridAdapter extends BaseListAdapter<PhotoInfoEntity> {
    private Context context;
    private FadeInImageLoader imageLoader;

    public PhotoGridAdapter(Context context, FadeInImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cell takes the full column width and a fixed height of 104dp, converted to
            // pixels. With CENTER_CROP the photo fills the cell and is cropped where its shape
            // differs.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    CommonUtils.dpToPx(context, 104)));
        }
        // The info item default drawable is passed to the loader as the placeholder for the
        // thumbnail URL.
        imageLoader.displayImage(view, getItem(position).urlThumb, R.drawable.fanxing_info_item_default);
        return view;
    }
}
