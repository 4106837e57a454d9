/*
 * Runnable that can be run from any thread: it posts to the fragment's handler and there reloads
 * whichever fans ranking layout is visible, doing nothing once the fragment is detached or when no
 * layout shows.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

/**
 * The periodic refresh of the fans rankings: reloads the ranking shown, on the main thread.
 */
final class FansRefreshTask implements Runnable {
    private LiveRoomFansFragment fragment;

    /**
     * The byte argument is not stored or used.
     */
    FansRefreshTask(LiveRoomFansFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Posting moves the visibility checks and loads onto the handler's thread, whatever thread
        // calls run.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                // A refresh landing after the fragment was removed must not touch its views.
                if (!fragment.isAdded()) {
                    return;
                }
                // Only the first visible layout in this order is reloaded.
                if (fragment.liveFansLayout.getVisibility() == View.VISIBLE) {
                    fragment.loadLiveFans();
                } else if (fragment.thirtyFansLayout.getVisibility() == View.VISIBLE) {
                    fragment.loadThirtyFans();
                } else if (fragment.superFansLayout.getVisibility() == View.VISIBLE) {
                    fragment.loadSuperFans();
                }
            }
        });
    }
}
