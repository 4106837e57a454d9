package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One media file of the local library, also handed to the players. Times are in seconds.
 * type: 0 video, 1 music, 2 hidden (encrypted), 3 deleted, 4 online. A file not played yet is
 * new; resolution stays null until the file has been scanned; lastDecodeMode -1 means none
 * remembered. Subtitles and sound tracks keep the order they were added in.
 */
public class LocalVideoData implements Serializable {
	private static final long serialVersionUID = 8466010593404728921L;
	public String absPath;
	public String name;
	public String fileFormat;
	public long fileSize;
	public String formatSizeString;
	public long lastModifyTime;
	public int type = 0;
	public boolean isNew = true;
	public boolean isHd = false;
	public boolean isSelected = false;
	public long videoFullTime = 0;
	public int duration = 0;
	public int lastEndTime = 0;
	public String formatDurationString = "";
	public String formatProgressString = "";
	public String resolution = null;
	public String maxBitrate;
	public String codecName;
	public HashMap<String, LocalSubtitle> subtitleMap = new LinkedHashMap<String, LocalSubtitle>();
	public HashMap<String, LocalAudioInfo> audioMap = new LinkedHashMap<String, LocalAudioInfo>();
	public int subtitleSelectedIndex = 0;
	public int soundTrackSelectedIndex = 0;
	public int lastDecodeMode = -1;
	public int decodePriority = 1;
	public int softDecodeModel = 0;
	public int subtitleAdjustAmount = 0;
	public int fixEncryptTimes = 0;

	public void addSubtitle(LocalSubtitle subtitle) {
		subtitleMap.put(subtitle.toString(), subtitle);
	}

	public void addSoundTrack(LocalAudioInfo audio) {
		audioMap.put(audio.toString(), audio);
	}

	public ArrayList<String> getSubtitleList() {
		return new ArrayList<String>(subtitleMap.keySet());
	}

	public ArrayList<LocalSubtitle> initSubList() {
		return new ArrayList<LocalSubtitle>(subtitleMap.values());
	}

	/** Inner tracks by title (and language), outside files by file name. */
	public ArrayList<String> getSubtitleTitleList() {
		ArrayList<String> list = new ArrayList<String>();
		for (LocalSubtitle s : subtitleMap.values()) {
			if (s.isInnerSubtitle) {
				list.add(s.lanuage == null || s.lanuage.length() == 0 ? s.title : s.title + " " + s.lanuage);
			} else {
				list.add(s.title.substring(s.title.lastIndexOf('/') + 1));
			}
		}
		return list;
	}

	public ArrayList<Boolean> getSubtitleStateList() {
		ArrayList<Boolean> list = new ArrayList<Boolean>();
		for (LocalSubtitle s : subtitleMap.values()) {
			list.add(s.isSelected);
		}
		return list;
	}

	public ArrayList<String> getSoundTrackList() {
		ArrayList<String> list = new ArrayList<String>();
		for (LocalAudioInfo a : audioMap.values()) {
			list.add(a.lanuage == null || a.lanuage.length() == 0 ? a.title : a.title + " " + a.lanuage);
		}
		return list;
	}

	public boolean hasContainsSub(String key) {
		return subtitleMap.containsKey(key);
	}

	/** Position of the subtitle with this title (an outside file's title is its path), or -1. */
	public int getSubtitleIndexOf(String title) {
		int i = 0;
		for (LocalSubtitle s : subtitleMap.values()) {
			if (s.title != null && s.title.equals(title)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/** Switches the subtitle at index on or off; several may be shown at once. */
	public void exchangeSubtitleSelectState(int index) {
		ArrayList<LocalSubtitle> list = initSubList();
		if (index >= 0 && index < list.size()) {
			list.get(index).isSelected = !list.get(index).isSelected;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocalVideoData)) {
			return false;
		}
		String p = ((LocalVideoData) o).absPath;
		return absPath == null ? p == null : absPath.equals(p);
	}

	@Override
	public int hashCode() {
		return absPath == null ? 0 : absPath.hashCode();
	}

	@Override
	public String toString() {
		return absPath;
	}
}
