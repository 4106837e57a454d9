/*
 * Handler that maps message codes to input-fragment actions. Codes 1 and 2 show or hide the
 * keyboard, 3 and 4 show or hide the emotion panel, 5 sends, 6 clears the input and 7 sets the
 * toggle switch. Other codes are ignored.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Handler;
import android.os.Message;

final class InputFragmentHandler extends Handler {
	private LiveRoomInputFragment fragment;

	InputFragmentHandler(LiveRoomInputFragment fragment) {
		this.fragment = fragment;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 1: //0x1
			this.fragment.showKeyboard();
			break;
		case 2: //0x2
			this.fragment.hideKeyboard();
			break;
		case 3: //0x3
			this.fragment.showEmotionPanel();
			break;
		case 4: //0x4
			this.fragment.hideEmotionPanel();
			break;
		case 5: //0x5
			this.fragment.sendMessage();
			break;
		case 6: //0x6
			this.fragment.clearInput();
			break;
		case 7: //0x7
			// msg.obj must be a non-null Boolean, or the cast or unboxing throws; nothing happens
			// if the switch already matches.
			boolean checked = ((Boolean) msg.obj).booleanValue();
			if (this.fragment.toggleSwitch.isChecked() != checked) {
				// Detaching toggleListener keeps this programmatic change from firing it; the
				// listener is restored right after.
				this.fragment.toggleSwitch.setOnCheckedChangeListener(null);
				this.fragment.toggleSwitch.setChecked(checked);
				this.fragment.toggleSwitch.setOnCheckedChangeListener(this.fragment.toggleListener);
			}
			break;
		}
	}
}
