package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per name in the app's private storage. readData answers null when
 * nothing was stored or it cannot be read. Reads and writes of one name never overlap, so
 * receivers and worker threads may use it too.
 */
public class DataSaveLib {
	private static final String DIR = "mobo_data";
	private final File file;

	public DataSaveLib(Context con, String name) {
		file = new File(dirOf(con), name);
	}

	private static File dirOf(Context con) {
		File dir = new File(con.getApplicationContext().getFilesDir(), DIR);
		dir.mkdirs();
		return dir;
	}

	private Object lock() {
		return file.getAbsolutePath().intern();
	}

	public Object readData() {
		synchronized (lock()) {
			if (!file.exists()) {
				return null;
			}
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				return in.readObject();
			} catch (Exception e) {
				return null;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/** Writes to a temporary file first, so a crash never leaves half an object behind. */
	public void saveData(Object data) {
		synchronized (lock()) {
			File tmp = new File(file.getPath() + ".tmp");
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
				out.writeObject(data);
				out.close();
				tmp.renameTo(file);
			} catch (Exception e) {
				e.printStackTrace();
				tmp.delete();
			}
		}
	}

	/**
	 * After an update of the app, drops what the new version can no longer read (its classes
	 * changed), so every store starts empty instead of failing each time.
	 */
	public static void upgradeData(Context con) {
		File[] files = dirOf(con).listFiles();
		if (files != null) {
			for (File f : files) {
				DataSaveLib lib = new DataSaveLib(con, f.getName());
				if (lib.readData() == null) {
					f.delete();
				}
			}
		}
	}
}
