/*
 * Binds each UserStarNoticeEntity to the shared user item layout. It hides the level icon and
 * shows the action button with the cancel-subscription label. The state text picks the live or
 * not-live string on every bind, so recycled rows stay correct. A tap passes the whole entity to
 * the StarNoticeListener read at tap time, and does nothing if none is set.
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
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.protocol.index.entity.UserStarNoticeEntity;

/**
 * 订阅列表的适配器: each star with its live state and a button that cancels the subscription
 * (through the StarNoticeListener).
 */
public final class SubscribeAdapter extends BaseListAdapter<UserStarNoticeEntity> {
    private Context context;
    private FadeInImageLoader imageLoader;
    private LayoutInflater inflater;
    private StarNoticeListener starNoticeListener;

    public SubscribeAdapter(Context context, FadeInImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
    }

    public final void setStarNoticeListener(StarNoticeListener listener) {
        this.starNoticeListener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fanxing_information_user_item, null);
            // Hidden once, at inflation, because this list has no level. Nothing in this adapter
            // shows it again, so recycled rows stay hidden too.
            convertView.findViewById(R.id.info_item_level).setVisibility(View.GONE);
        }
        final UserStarNoticeEntity item = getItem(position);
        imageLoader.displayImage((ImageView) convertView.findViewById(R.id.info_item_logo), item.userLogo,
                R.drawable.fanxing_user_head_default);
        ((TextView) convertView.findViewById(R.id.info_item_name)).setText(item.nickName);
        ((TextView) convertView.findViewById(R.id.info_item_state)).setText("1".equals(item.isLiving)
                ? R.string.fanxing_ta_information_state_live : R.string.fanxing_ta_information_state_notlive);
        // Visibility, text and click listener are reset on each bind. The listener has to be
        // reset, because it captures the item this row now shows.
        TextView action = (TextView) convertView.findViewById(R.id.info_item_action);
        action.setVisibility(View.VISIBLE);
        action.setText(R.string.fanxing_cancel_subscribe);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starNoticeListener != null) {
                    starNoticeListener.onStarNoticeClick(item);
                }
            }
        });
        return convertView;
    }
}
