/*
 * Holds the index, icon, nickname, level and coin views of one FansListAdapter row.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.widget.ImageView;
import android.widget.TextView;

final class FansItemHolder {
    TextView index;
    ImageView icon;
    TextView nickname;
    ImageView level;
    TextView coin;

    FansItemHolder(FansListAdapter adapter) {
    }
}
