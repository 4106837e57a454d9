package com.talrolio.moboplayer.android.nil.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Registry of the side streams the soft decoder has open, keyed by the bean index handed to the
 * native side. While any is registered, playback control goes to them too.
 */
public class SoftDecodeSAManager {
	private static SoftDecodeSAManager instance = null;
	private final LinkedHashMap<Integer, SoftDecodeSAData> beans = new LinkedHashMap<Integer, SoftDecodeSAData>();
	private int nextIndex = 0;

	public static synchronized SoftDecodeSAManager getInstanceOf() {
		if (instance == null) {
			instance = new SoftDecodeSAManager();
		}
		return instance;
	}

	public synchronized boolean isDecodingBySoft() {
		return !beans.isEmpty();
	}

	public synchronized int getBeanIndexOf(String path, int type, int sourceType, int streamIndex) {
		for (SoftDecodeSAData d : beans.values()) {
			if (d.type == type && d.sourceType == sourceType && d.streamIndex == streamIndex
					&& (path == null ? d.path == null : path.equals(d.path))) {
				return d.beanIndex;
			}
		}
		return -1;
	}

	public synchronized int addBeanOf(String path, int type, int sourceType, int streamIndex) {
		int index = nextIndex++;
		beans.put(index, new SoftDecodeSAData(index, path, type, sourceType, streamIndex));
		return index;
	}

	public synchronized void removeBeanOf(int beanIndex) {
		beans.remove(beanIndex);
	}

	public synchronized SoftDecodeSAData getBeanOf(int beanIndex) {
		return beans.get(beanIndex);
	}

	public synchronized ArrayList<Integer> getAllBeanIndexList() {
		return new ArrayList<Integer>(beans.keySet());
	}

	public synchronized ArrayList<SoftDecodeSAData> getAllTextSubtitleData() {
		ArrayList<SoftDecodeSAData> list = new ArrayList<SoftDecodeSAData>();
		for (SoftDecodeSAData d : beans.values()) {
			if (d.type == 3 && d.subtitleType != 1) {
				list.add(d);
			}
		}
		return list;
	}

	public synchronized SoftDecodeSAData getImageSubtitleData() {
		for (SoftDecodeSAData d : beans.values()) {
			if (d.type == 3 && d.subtitleType == 1) {
				return d;
			}
		}
		return null;
	}

	public synchronized void removeAll() {
		beans.clear();
	}
}
