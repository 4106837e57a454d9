/*
 * Background loop over state it shares with the fragment: messageQueue, queueLock, displayLock,
 * running and queueThread. It sleeps on queueLock while the queue is empty, polls one notice,
 * hands it to postMessage and then blocks on displayLock until the animation listener notifies or
 * 60 seconds pass.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.log.AppLogger;

/**
 * Shows one queued gift notice at a time: waits for a notice, posts it, and waits for its
 * animation to end before the next.
 */
final class GiftInfoThread extends Thread {
    private LiveRoomPlayGiftInfoFragment fragment;

    GiftInfoThread(LiveRoomPlayGiftInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        AppLogger.log("gift info thread start running...");
        // running is read once per pass, so clearing it ends the loop only after any current wait
        // returns.
        while (fragment.running) {
            if (fragment.messageQueue.isEmpty()) {
                try {
                    synchronized (fragment.queueLock) {
                        // Checked again under the lock, so a notice added between the first check
                        // and the wait is not slept through.
                        if (fragment.messageQueue.isEmpty()) {
                            fragment.queueLock.wait();
                        }
                    }
                } catch (Exception e) {
                }
            }
            // poll returns null when woken with an empty queue, and the loop simply goes round.
            GiftInfoMessage message = fragment.messageQueue.poll();
            if (message != null) {
                fragment.postMessage(message);
                try {
                    synchronized (fragment.displayLock) {
                        // The 60-second cap keeps the queue moving if an animation end never
                        // arrives.
                        fragment.displayLock.wait(60000L);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Cleared on exit so the fragment can tell that no queue thread is running.
        fragment.queueThread = null;
        AppLogger.log("gift info thread stop running");
    }
}
