/*
 * Wraps one notice so showMessage can run later, on whatever thread this runnable is posted to.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

final class GiftInfoPostRunnable implements Runnable {
    private LiveRoomPlayGiftInfoFragment fragment;
    private GiftInfoMessage message;

    GiftInfoPostRunnable(LiveRoomPlayGiftInfoFragment fragment, GiftInfoMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final void run() {
        fragment.showMessage(message);
    }
}
