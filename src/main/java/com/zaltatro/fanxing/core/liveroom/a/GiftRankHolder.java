/*
 * Holds two gift cells per row, left and right, each an image with rank text, plus a separate
 * rightLayout view.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class GiftRankHolder {
    ImageView leftGift;
    TextView leftRank;
    ImageView rightGift;
    TextView rightRank;
    View rightLayout;

    GiftRankHolder(GiftRankAdapter adapter) {
    }
}
