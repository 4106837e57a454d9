/*
 * Caches the avatar, level icon, name and room id views of one search recommendation row.
 */
package com.zaltatro.fanxing.core.livehall.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class SearchRecommendHolder {
    ImageView headImage;
    ImageView levelIcon;
    TextView nameText;
    TextView roomIdText;
}
