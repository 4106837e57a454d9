/*
 * Holds the root, gift image, sender name and send time views of one GiftDynamicAdapter row.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class GiftItemHolder {
    View root;
    ImageView giftImage;
    TextView senderName;
    TextView sendTime;

    GiftItemHolder(GiftDynamicAdapter adapter) {
    }
}
