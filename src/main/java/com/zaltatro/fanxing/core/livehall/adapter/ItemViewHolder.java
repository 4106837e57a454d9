/*
 * Caches the views of one grid cell so a recycled row can be rebound without new lookups. The
 * fields start null and are filled by the adapter after inflating.
 */
package com.zaltatro.fanxing.core.livehall.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    public View itemView = null;
    public ImageView image = null;
    public View tagView = null;
    public TextView countText = null;
    public ImageView levelIcon = null;
    public TextView nicknameText = null;

    ItemViewHolder(LiveHallAdapter adapter) {
    }
}
