package com.talrolio.moboplayer.android.nil.view;

/**
 * Told of the states of the video played in the floating window.
 */
public interface OnVideoPlayedStateChangedListener {
	void onSizeChanged(int width, int height);

	void onStart();

	void onFinished();

	/** percent: 0 to 100 of the duration played */
	void onProgressChanged(int percent);
}
