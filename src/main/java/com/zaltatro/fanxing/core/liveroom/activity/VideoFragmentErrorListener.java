/*
 * Error handler for the video player that retries with other decode modes and falls back from the
 * primary URL to the backup URL. Codes 2, 3 and 5 retry the current URL through decodeModes[0..2]
 * before switching URLs or failing. Code 4 moves from the primary straight to the backup, and in
 * any other case fails.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.common.player.liveplayer.PlayController;

import com.zaltatro.fanxing.core.common.log.AppLogger;

final class VideoFragmentErrorListener implements PlayController.OnErrorListener {
	private LiveRoomVideoFragment fragment;

	VideoFragmentErrorListener(LiveRoomVideoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onError(PlayController controller, int what, int extra) {
		AppLogger.logWithTag("LiveRoomVideoFragment", "play video error , errocode = " + what);
		if ((what == 3) || (what == 5)
				|| (what == 2)) {
			// Example: on the primary with retryCount 0, three such errors replay the primary with
			// modes 0, 1 and 2. The fourth, at count 3, resets the count to 0 and moves to the
			// backup with mode 0.
			if ((this.fragment.currentUrl != null) && (this.fragment.currentUrl.equals(this.fragment.primaryUrl))) {
				if (this.fragment.retryCount <= 2) {
					this.fragment.player.setDecodeMode(this.fragment.decodeModes[this.fragment.retryCount]);
					this.fragment.retryCount += 1;
					this.fragment.play(this.fragment.primaryUrl);
				} else {
					// Switching to the backup resets retryCount without incrementing it, so the
					// backup's first error retries with mode 0 again.
					this.fragment.retryCount = 0;
					this.fragment.player.setDecodeMode(this.fragment.decodeModes[this.fragment.retryCount]);
					this.fragment.play(this.fragment.backupUrl);
				}
			} else if ((this.fragment.currentUrl != null) && (this.fragment.currentUrl.equals(this.fragment.backupUrl))) {
				// The backup gets the same three retries, then onBackupUrlFailed is called. A
				// currentUrl matching neither URL gets no action for these codes.
				if (this.fragment.retryCount <= 2) {
					this.fragment.player.setDecodeMode(this.fragment.decodeModes[this.fragment.retryCount]);
					this.fragment.retryCount += 1;
					this.fragment.play(this.fragment.backupUrl);
				} else {
					this.fragment.onBackupUrlFailed();
				}
			}
		}
		// Code 4 skips decode-mode retries entirely and does not look at retryCount.
		if (what == 4)
		{
			if ((this.fragment.currentUrl != null) && (this.fragment.currentUrl.equals(this.fragment.primaryUrl))){
				this.fragment.retryCount = 0;
				this.fragment.player.setDecodeMode(this.fragment.decodeModes[this.fragment.retryCount]);
				this.fragment.play(this.fragment.backupUrl);
			}else{
				this.fragment.onPlayFailed();
			}
		}
	}
}
