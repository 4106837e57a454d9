/*
 * Keeps the play history as a newest-first list in one lazily created instance. The list is loaded
 * from the private file history.txt when the instance is made and rewritten whole after each add,
 * delete or clear. Entries are matched by videoId, so a video already present is not added again.
 */
package com.talrolio.moboplayer.android.nil.utils;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.data.user.PlayHistoryItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.LinkedList;

public class PlayHistoryUtil {
	private Context c;
	private static PlayHistoryUtil instance;

	/**
	 * Handed out by getPlayHistoryItems as this same list; changes made there reach the file only
	 * on the next write.
	 */
	LinkedList<PlayHistoryItem> list;

	private PlayHistoryUtil(Context c) {
		this.c = c;
		list = getRecordsFromLocal();
	}

	public static PlayHistoryUtil getInstance(Context c) {
		if (instance == null) {
			instance = new PlayHistoryUtil(c);
		}
		return instance;
	}

	public void addHistory(PlayHistoryItem item) {

		if (!isHistoryExist(item)) {
			// An entry is dropped only when more than 30 are held, so the list grows to at most
			// 31: at 30 nothing is removed and the add makes 31. A repeated videoId leaves list
			// and file untouched and does not move that entry to the front.
			if (list.size() > 30) {
				list.removeLast();
			}
			list.addFirst(item);
			writeRecordsToLocal();
		}
	}

	public void clearHistory() {
		list.clear();
		writeRecordsToLocal();
	}

	public void deleteHistory(String videoId) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && list.get(i).videoId != null && list.get(i).videoId.equals(videoId)) {
					// Only the first match is removed, and the file is written only when something
					// was removed.
					list.remove(i);
					writeRecordsToLocal();
					break;
				}
			}
		}
	}

	private void writeRecordsToLocal() {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces the file's earlier contents. Errors are printed and swallowed,
			// so after a failed write the in-memory list can differ from the file.
			FileOutputStream fos = c.openFileOutput("history.txt", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.flush();
					oos.close();
					oos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private LinkedList<PlayHistoryItem> getRecordsFromLocal() {
		LinkedList<PlayHistoryItem> result = new LinkedList<PlayHistoryItem>();

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = c.openFileInput("history.txt");
			ois = new ObjectInputStream(fis);
			// Any failure, including the missing file on first run, leaves result as the empty
			// list created above.
			result = (LinkedList<PlayHistoryItem>) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the object stream also closes the file stream, so fis is closed directly
				// only when the object stream was never made.
				if (ois != null) {
					ois.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private boolean isHistoryExist(PlayHistoryItem item) {
		boolean result = false;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Entries with a null videoId are skipped, and an item whose videoId is null
				// matches nothing.
				if (list.get(i) != null && list.get(i).videoId != null && list.get(i).videoId.equals(item.videoId)) {
					return true;
				}
			}
		}
		return result;
	}

	public LinkedList<PlayHistoryItem> getPlayHistoryItems() {
		return list;
	}

	public int getPlayHistoryAmount() {
		return list != null ? list.size() : 0;
	}
}
