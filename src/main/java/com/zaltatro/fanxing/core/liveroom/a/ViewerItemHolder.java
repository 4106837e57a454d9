/*
 * Holds one viewer row's views: the item, icons, name, level and manager mark, plus a pop-up panel
 * with five action buttons.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewerItemHolder {
    View item;
    ImageView userIcon;
    ImageView stateIcon;
    TextView userName;
    ImageView userLevel;
    View managerIcon;
    View popWindow;
    View archivesButton;
    View giftButton;
    View chatButton;
    View kickButton;
    View gagButton;

    ViewerItemHolder(ViewerListAdapter adapter) {
    }
}
