package com.talrolio.moboplayer.android.nil.data;

import java.nio.ByteBuffer;

/**
 * One side stream (audio type 1, subtitle type 3) opened by the soft decoder next to the video.
 * An image subtitle (subtitleType 1) is drawn by the native side into byteBuffer as ARGB ints.
 */
public class SoftDecodeSAData {
	public int beanIndex;
	public String path;
	public int type;
	public int sourceType;
	public int streamIndex;
	public boolean initFinished = false;
	public int subtitleType = 0;
	public ByteBuffer byteBuffer;

	public SoftDecodeSAData(int beanIndex, String path, int type, int sourceType, int streamIndex) {
		this.beanIndex = beanIndex;
		this.path = path;
		this.type = type;
		this.sourceType = sourceType;
		this.streamIndex = streamIndex;
		if (type == 3) {
			// room for one 1920x1080 ARGB subtitle picture
			byteBuffer = ByteBuffer.allocateDirect(1920 * 1080 * 4);
		}
	}
}
