package com.talrolio.moboplayer.android.nil.data;

import java.util.ArrayList;

/**
 * What the full-screen player hands to a float window (WindowCreateLib) and gets back from it:
 * the play list and index, the play state, the "track\nsubtitle[\npriority]" params, the soft
 * audio decode flag and the loop mode with its A-B times.
 */
public class PlayerStateData {
	public ArrayList<LocalVideoData> dataList;
	public String currentPath;
	public int currentIndex;
	public int playerState;
	public String params;
	public int decodeAudioSoftType;
	public boolean playBackground;
	public int play_recyle_mode;
	public int recyle_partly_start_time;
	public int recyle_partly_end_time;

	public PlayerStateData(ArrayList<LocalVideoData> list, String path, int index, int playerState, String params,
			int decodeAudioSoftType, boolean playBackground, boolean playedFromOut, int loopMode, int loopStart,
			int loopEnd) {
		this.dataList = list;
		this.currentPath = path;
		this.currentIndex = index;
		this.playerState = playerState;
		this.params = params;
		this.decodeAudioSoftType = decodeAudioSoftType;
		this.playBackground = playBackground;
		this.play_recyle_mode = loopMode;
		this.recyle_partly_start_time = loopStart;
		this.recyle_partly_end_time = loopEnd;
	}
}
