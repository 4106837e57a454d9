/*
 * Listener on a gift notice's animation where only the end does work: it hides the notice layout,
 * clears the animated layout's animation and wakes the queue thread waiting on displayLock.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * The notice has risen and faded: it is hidden and the queue thread may show the next.
 */
final class GiftInfoAnimationListener implements Animation.AnimationListener {
    private LiveRoomPlayGiftInfoFragment fragment;

    GiftInfoAnimationListener(LiveRoomPlayGiftInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.giftLayout.setVisibility(View.GONE);
        CommonUtils.clearViewAnimation(fragment.giftAnimLayout);
        // notifyAll needs displayLock's monitor held; GiftInfoThread waits on this same object for
        // up to 60 seconds, so without this notify the next notice would wait out that timeout.
        synchronized (fragment.displayLock) {
            fragment.displayLock.notifyAll();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
