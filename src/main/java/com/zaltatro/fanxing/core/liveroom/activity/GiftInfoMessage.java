package com.zaltatro.fanxing.core.liveroom.activity;

/**
 * A gift notice: its text segments with their colours, and the gift's image (may be null).
 */
final class GiftInfoMessage {
    String[] texts;
    int[] colors;
    String logoUrl;

    GiftInfoMessage(LiveRoomPlayGiftInfoFragment fragment) {
    }
}
