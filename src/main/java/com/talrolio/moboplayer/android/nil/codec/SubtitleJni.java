package com.talrolio.moboplayer.android.nil.codec;

/**
 * JNI facade of the player library's subtitle decoder. The natives live in the player library
 * that MoboVideoView.loadNativeLibs loads, so they bind once that has run.
 */
public class SubtitleJni {

	/** Loads the FFmpeg library ffmpegName from storePath for subtitle decoding; negative on failure. */
	public native int loadFFmpegLibs(String storePath, String ffmpegName);
}
