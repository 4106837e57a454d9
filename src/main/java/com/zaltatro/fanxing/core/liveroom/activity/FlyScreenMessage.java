/*
 * Data holder for one fly-screen entry: text, an image URL that is null by default, and a shown
 * flag that starts false.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

final class FlyScreenMessage {
	public String text;
	public String imageUrl = null;
	public boolean shown = false;

	FlyScreenMessage(LiveRoomPlayFlyScreenFragment fragment) {
	}
}
