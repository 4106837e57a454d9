package com.talrolio.moboplayer.android.nil.library;

/**
 * What MoboVideoView tells about the buffer of a stream it plays: buffering starts and ends,
 * fails with a message, and how far it has come (seconds buffered of the whole duration).
 */
public interface BufferListener {
	public void onBufferStart();

	public void onBufferEnd();

	public void onBufferFailed(String msg);

	public void onBufferProgressChanged(int currentTime, int duration);
}
