/*
 * Binds one list row per found user: an avatar from userLogo, a level icon from the parsed
 * starLevel, the nickname, and the room id behind a fixed label. Each row is inflated once, and
 * its views are cached in a SearchUserHolder kept as the view's tag.
 */
package com.zaltatro.fanxing.core.livehall.adapter;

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
import com.zaltatro.fanxing.core.protocol.star.entity.SomeStarInfoEntity;

public final class SearchUserAdapter extends BaseListAdapter<SomeStarInfoEntity> {
    private Context context;
    private FadeInImageLoader imageLoader;

    public SearchUserAdapter(Context context, FadeInImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SearchUserHolder holder;
        int i = R.layout.fanxing_search_list_item;
        if (convertView == null) {
            // attachToRoot is false, so the row gets its layout params from parent but is added to
            // the list by the list itself.
            convertView = LayoutInflater.from(this.context).inflate(i, parent, false);
            holder = new SearchUserHolder();
            holder.userIcon = ((ImageView) convertView.findViewById(R.id.search_user_icon));
            holder.levelIcon = ((ImageView) convertView.findViewById(R.id.search_userlevel));
            holder.nameText = ((TextView) convertView.findViewById(R.id.search_username));
            holder.roomIdText = ((TextView) convertView.findViewById(R.id.search_roomid));
            convertView.setTag(holder);
        } else {
            holder = (SearchUserHolder) convertView.getTag();
        }
        // 加载数据
        SomeStarInfoEntity someStarInfoEntity = getItem(position);
        // Without a loader the avatar is not set at all, so a recycled row keeps the image it had
        // before.
        if(imageLoader != null){
            imageLoader.displayImage(holder.userIcon, someStarInfoEntity.userLogo, R.drawable.fanxing_user_head_default);
        }
        // Unlike the avatar, the level icon is set directly from a resource, with starLevel parsed
        // from text to an int.
        holder.levelIcon.setImageResource(CoinLevelUtils.getStarLevelIcon(context, CommonUtils.parseIntSafe(someStarInfoEntity.starLevel)));
        holder.nameText.setText(someStarInfoEntity.nickName);
        // The label is a fixed literal here, not a string resource.
        holder.roomIdText.setText("房间号:" + someStarInfoEntity.roomId);
        return convertView;
    }


}
