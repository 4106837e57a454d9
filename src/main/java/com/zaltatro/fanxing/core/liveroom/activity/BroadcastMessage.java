/*
 * Data holder for one broadcast entry: index, title, content, and a shown flag that starts false.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

public final class BroadcastMessage {
	public int index;
	public String title;
	public String content;
	public boolean shown = false;

	public BroadcastMessage(LiveRoomPlayBroadcastFragment fragment) {
	}
}
