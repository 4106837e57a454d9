/*
 * Pauses video during phone calls and resumes it afterward. States 1 and 2 (TelephonyManager
 * ringing and off-hook) pause only if video is playing, and set pausedByCall. State 0 (idle)
 * resumes only when that flag is set, so video that was not playing before the call stays paused.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.telephony.PhoneStateListener;

final class VideoFragmentPhoneStateListener extends PhoneStateListener {
	private LiveRoomVideoFragment fragment;

	VideoFragmentPhoneStateListener(LiveRoomVideoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onCallStateChanged(int state, String phoneNumber) {
		super.onCallStateChanged(state, phoneNumber);
		switch (state) {
		default:
			break;
		case 2:
		case 1:
			if (this.fragment.isPlaying()) {
				this.fragment.pausedByCall = true;
				this.fragment.pausePlayback();
			}
			break;
		case 0:
			if (this.fragment.pausedByCall) {
				this.fragment.resumePlayback();
				this.fragment.pausedByCall = false;
			}
			break;
		}
	}
}
