/*
 * Binds one list row per recommended item: a head image, a star level icon loaded from a url, the
 * nickname, and the room id behind a prefix. Each row is inflated once, and its views are cached
 * in a SearchRecommendHolder kept as the view's tag.
 */
package com.zaltatro.fanxing.core.livehall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.protocol.index.entity.LiveHallInfoEntity;

/**
 * 本周推荐adapter
 */
public final class SearchRecommendAdapter extends BaseListAdapter<LiveHallInfoEntity> {
    private Context context;
    private FadeInImageLoader imageLoader;

    private String roomIdPrefix;

    public SearchRecommendAdapter(Context context, FadeInImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;

        // The prefix is read from resources once here and reused for every row.
        this.roomIdPrefix = this.context.getString(R.string.fanxing_week_recommend_roomid);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SearchRecommendHolder holder;
        int i = R.layout.fanxing_search_recommend_list_item;
        if (convertView == null) {
            // Inflating against parent without attaching lets the parent's layout params apply,
            // while the list itself adds the row.
            convertView = LayoutInflater.from(this.context).inflate(i, parent, false);
            holder = new SearchRecommendHolder();
            holder.headImage = ((ImageView) convertView.findViewById(R.id.star_head));
            holder.nameText = ((TextView) convertView.findViewById(R.id.star_name));
            holder.roomIdText = ((TextView) convertView.findViewById(R.id.room_id));
            holder.levelIcon = ((ImageView) convertView.findViewById(R.id.star_level));
            convertView.setTag(holder);
        } else {
            holder = (SearchRecommendHolder) convertView.getTag();
        }
        LiveHallInfoEntity liveHallInfoEntity = getItem(position);
        // photoPath is preferred; imgPath is used only when photoPath is empty.
        String str = TextUtils.isEmpty(liveHallInfoEntity.photoPath) ? liveHallInfoEntity.imgPath : liveHallInfoEntity.photoPath;
        // imageLoader is called without a null check, so the constructor must receive a non-null
        // loader.
        imageLoader.displayImage(holder.headImage, str, R.drawable.fanxing_navigation_user_defaultimg);
        imageLoader.displayImage(holder.levelIcon, liveHallInfoEntity.starIcon, R.drawable.fanxing_star_0);
        holder.nameText.setText(liveHallInfoEntity.nickName);
        // A null roomId prints as the text null after the prefix.
        holder.roomIdText.setText(roomIdPrefix + liveHallInfoEntity.roomId);
        return convertView;
    }

}
