package com.zaltatro.fanxing.core.liveroom.activity;

import android.content.Intent;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * The module's own app in the more-popup: the installed app when there is one, else the module's
 * front page.
 */
final class PopupFanxingClickListener implements View.OnClickListener {
    private LiveRoomGrabseatFragment fragment;

    PopupFanxingClickListener(LiveRoomGrabseatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.morePopup.dismiss();
        Intent intent = CommonUtils.getLaunchIntent(fragment.activity);
        if (intent == null) {
            intent = new Intent();
            intent.setClassName(fragment.activity, "com.zaltatro.fanxing.mainframe.FanxingActivity");
        }
        fragment.startActivity(intent);
    }
}
