/*
 * Closes the more-popup, then opens the user's own profile screen once a login, if one is needed,
 * has finished.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.content.Intent;
import android.view.View;

/**
 * "My info" in the more-popup: my profile, after a login when needed.
 */
final class PopupMyInfoClickListener implements View.OnClickListener {
    private LiveRoomGrabseatFragment fragment;

    PopupMyInfoClickListener(LiveRoomGrabseatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The popup closes before any login screen shows.
        fragment.morePopup.dismiss();
        fragment.runAfterLogin(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // Started by class name, so that activity must be declared in the app at run time.
                intent.setClassName(fragment.activity, "com.zaltatro.fanxing.information.activity.InformationMyInfoActivity");
                fragment.startActivity(intent);
            }
        });
    }
}
