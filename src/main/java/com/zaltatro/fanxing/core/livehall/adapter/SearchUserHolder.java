/*
 * Caches the icon, level, name and room id views of one search user row.
 */
package com.zaltatro.fanxing.core.livehall.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class SearchUserHolder {
    ImageView userIcon;
    ImageView levelIcon;
    TextView nameText;
    TextView roomIdText;
}
