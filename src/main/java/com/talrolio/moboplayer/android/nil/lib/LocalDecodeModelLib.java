package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The table of media extensions and the decode mode each plays with (hard, soft, or closed: not
 * treated as media). The user edits it in the settings; it is kept with DataSaveLib. A hidden
 * (encrypted) file keeps its extension followed by "mbo". The decode mode values are
 * MoboVideoView's.
 */
public class LocalDecodeModelLib {
	public static int decode_mode_hard = 1;
	public static int decode_mode_mediacodec = 2;
	public static int decode_mode_soft = 3;
	public static int decode_mode_closed = 4;
	/** Marks a row the settings screen removes on save. */
	public static int DECODE_MODE_DELETE = 0;

	private static final String SAVE_NAME = "name_of_decode_mode_list";
	private static final List<String> HARD_VIDEO = Arrays.asList("mp4", "3gp", "3gpp", "m4v", "mkv", "webm", "ts", "mov");
	private static final List<String> SOFT_VIDEO = Arrays.asList("avi", "rmvb", "rm", "flv", "f4v", "wmv", "asf", "mpg",
			"mpeg", "vob", "m2ts", "mts", "ogv", "dat", "divx", "tp");
	private static final List<String> HARD_AUDIO = Arrays.asList("mp3", "aac", "m4a", "wav", "ogg", "flac", "amr", "mid");
	private static final List<String> SOFT_AUDIO = Arrays.asList("ape", "wma", "ac3");
	private static final String[] ONLINE_PREFIX = { "http://", "https://", "rtmp://", "rtsp://", "mms://", "mmsh://" };

	private static HashMap<String, Integer> formatMap = null;
	private static LocalDecodeModelLib instance = null;

	public LocalDecodeModelLib(Context con) {
		synchronized (LocalDecodeModelLib.class) {
			if (formatMap == null) {
				Object saved = new DataSaveLib(con, SAVE_NAME).readData();
				formatMap = saved instanceof HashMap ? castMap(saved) : defaultMap();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Integer> castMap(Object o) {
		return (HashMap<String, Integer>) o;
	}

	public static synchronized LocalDecodeModelLib getInstance(Context con) {
		if (instance == null) {
			instance = new LocalDecodeModelLib(con);
		}
		return instance;
	}

	private static HashMap<String, Integer> defaultMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (String e : HARD_VIDEO) {
			map.put(e, decode_mode_hard);
		}
		for (String e : HARD_AUDIO) {
			map.put(e, decode_mode_hard);
		}
		for (String e : SOFT_VIDEO) {
			map.put(e, decode_mode_soft);
		}
		for (String e : SOFT_AUDIO) {
			map.put(e, decode_mode_soft);
		}
		return map;
	}

	private static String extOf(String path) {
		String ext = Global.getFileFormat(path).toLowerCase(Locale.US);
		return ext.endsWith("mbo") ? ext.substring(0, ext.length() - 3) : ext;
	}

	/** The extension as the file name has it ("mp4", or "mp4mbo" for a hidden file). */
	public String getVideoFormat(String path) {
		return Global.getFileFormat(path);
	}

	public boolean checkIsMedia(String path) {
		Integer mode = formatMap.get(extOf(path));
		return mode != null && mode != decode_mode_closed;
	}

	public static boolean checkIsMusic(String path) {
		String ext = extOf(path);
		return HARD_AUDIO.contains(ext) || SOFT_AUDIO.contains(ext);
	}

	/** A file that is gone, or a stream buffer still being written. */
	public static boolean isInvalidate(String path) {
		return !new File(path).exists() || new File(path + ".pkts.tmp").exists();
	}

	public boolean checkIsOnlineVideo(String path) {
		if (path == null) {
			return false;
		}
		String p = path.toLowerCase(Locale.US);
		for (String prefix : ONLINE_PREFIX) {
			if (p.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** The mode stored for the file's extension; hard when the extension is not listed. */
	public int getDecodeModel(String path) {
		Integer mode = formatMap.get(extOf(path));
		return mode == null ? decode_mode_hard : mode;
	}

	/** A copy of the table, to edit and give back through changeDecodeMode. */
	public HashMap<String, Integer> getVideoFormatList() {
		return new HashMap<String, Integer>(formatMap);
	}

	public void removeAllFromat() {
		formatMap.clear();
	}

	public void changeDecodeMode(String ext, Integer mode) {
		if (mode == DECODE_MODE_DELETE) {
			formatMap.remove(ext.toLowerCase(Locale.US));
		} else {
			formatMap.put(ext.toLowerCase(Locale.US), mode);
		}
	}

	public void saveData(Context con) {
		new DataSaveLib(con, SAVE_NAME).saveData(new HashMap<String, Integer>(formatMap));
	}

	public void resetAllFormat(Context con) {
		formatMap = defaultMap();
		saveData(con);
	}
}
