/*
 * Collects player options in one shared map and flattens them into a "key:value" string joined by
 * commas.
 */
package com.talrolio.moboplayer.android.nil.lib;

import java.util.HashMap;
import java.util.Iterator;

public class PlayerParametersLib {
	public static final String mediacodecDecode = "mediacodecDecode";
	public static final String audioIndex = "audioIndex";
	public static final String subtitleIndex = "subtitleIndex";
	public static final String audioOnly = "audioOnly";
	public static final String bufferTime = "bufferTime";
	public static final String decodePriority = "decodePriority";
	public static final String cpuCount = "cpuCount";
	public static final String downloadingPlaying="downloadingPlaying";// 下载后播放
	public static final String isLive="isLive";// 当前是否为直播（hls）
	
	// 例如：mediacodecDecode:1,bufferTime:600
	private HashMap<String, Object> parameterMap = new HashMap<String, Object>();

	private static PlayerParametersLib mPlayerParametersLib = null;

	public static PlayerParametersLib getInstance() {
		if (mPlayerParametersLib == null) {
			mPlayerParametersLib = new PlayerParametersLib();
		}
		return mPlayerParametersLib;
	}

	/**
	 * Clears all options, so the next getParameters returns an empty string.
	 */
	public void reset() {
		parameterMap.clear();
	}

	/**
	 * A repeated key overwrites its earlier value.
	 */
	public void set(String key, int value) {
		parameterMap.put(key, value);
	}
	
	/**
	 * Entry order follows the HashMap, not call order. After set(bufferTime, 600) and
	 * set(mediacodecDecode, 1), the result holds "bufferTime:600" and "mediacodecDecode:1"
	 * separated by one comma, with the trailing comma cut at lastIndexOf. An empty map yields an
	 * empty string.
	 */
	public String getParameters() {
		String result = "";
		Iterator<String> iter = parameterMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = parameterMap.get(key);
			if (value != null) {
				result += key + ":" + value.toString() + ",";
			}
		}
		if (result.contains(",")) {
			result = result.substring(0, result.lastIndexOf(","));
		}
		return result;
	}
}
