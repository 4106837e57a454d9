/*
 * Callbacks for when buffering starts, ends or fails, the failure carrying an int code.
 */
package com.talrolio.moboplayer.android.nil;

public interface BufferListener {
	public void onBufferStart();

	public void onBufferEnd();

	public void onBufferFailed(int src);
}
