/*
 * Binds each FollowUserEntity to a row of the shared user item layout, and inflates a row only
 * when the list has none to recycle. The rich level is stored as a string, so it is parsed before
 * an icon is chosen. The state text is set on every bind, to the live label or to an empty string,
 * so a recycled row never keeps an earlier user's live label.
 */
package com.zaltatro.fanxing.core.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.util.CoinLevelUtils;
import com.zaltatro.fanxing.core.protocol.user.entity.FollowUserEntity;

/**
 * 粉丝列表的适配器: avatar, nickname, rich level and whether the user is live now.
 */
public class FansAdapter extends BaseListAdapter<FollowUserEntity> {
    /**
     * Kept for resource lookups: the level icon through CoinLevelUtils and the live label through
     * getString.
     */
    private Context context;
    private FadeInImageLoader imageLoader;
    private LayoutInflater inflater;

    public FansAdapter(Context context, FadeInImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout root's own params are not applied. The list
            // then passes this same view back as convertView for later rows.
            convertView = inflater.inflate(R.layout.fanxing_information_user_item, null);
        }
        FollowUserEntity item = getItem(position);
        imageLoader.displayImage((ImageView) convertView.findViewById(R.id.info_item_logo), item.userLogo,
                R.drawable.fanxing_user_head_default);
        ((TextView) convertView.findViewById(R.id.info_item_name)).setText(item.nickName);
        // parseIntSafe turns the string level into the int that getRichLevelIcon maps to an icon
        // resource.
        int level = CommonUtils.parseIntSafe(item.richLevel);
        ((ImageView) convertView.findViewById(R.id.info_item_level))
                .setImageResource(CoinLevelUtils.getRichLevelIcon(context, level));
        ((TextView) convertView.findViewById(R.id.info_item_state))
                .setText("1".equals(item.isLiving) ? context.getString(R.string.fanxing_ta_information_state_live) : "");
        return convertView;
    }
}
