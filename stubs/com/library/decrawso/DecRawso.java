/*
 * Stand-in for the native-library unpacker com.library.decrawso.DecRawso. Nothing is unpacked:
 * the player library is the stand-in one the build makes (stubs/native, built into
 * target/native/libmoboplayer.so). Its folder comes from the system property
 * moboplayer.native.dir (set by the build's test runs), else target/native under the working
 * directory. NewInstance reports the libraries ready at once: the handler, if any, gets 54322.
 */
package com.library.decrawso;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DecRawso {

	/** What the callers' handlers wait for: the native libraries are in place. */
	private static final int MSG_LIBS_READY = 54322;
	private static final String LIBRARY = "libmoboplayer.so";

	private static DecRawso sInstance;

	private final File storeDir;
	private String libraryPath;

	private DecRawso() {
		String dir = System.getProperty("moboplayer.native.dir");
		storeDir = new File(dir != null ? dir : "target/native").getAbsoluteFile();
	}

	public static DecRawso GetInstance() {
		return sInstance;
	}

	public static synchronized void NewInstance(Context context, Handler handler, boolean showUI) {
		if (sInstance == null) {
			sInstance = new DecRawso();
		}
		if (handler != null) {
			handler.sendEmptyMessage(MSG_LIBS_READY);
		}
	}

	public String GetStorePath() {
		return storeDir.getPath();
	}

	/**
	 * The one stand-in library serves every library name. A JVM lets one library file be loaded
	 * by one class loader only, so where this class is loaded again in the same JVM (another
	 * Robolectric sandbox) the library is handed out as a copy of its own.
	 */
	public synchronized String GetPath(String name) {
		if (libraryPath == null) {
			File lib = new File(storeDir, LIBRARY);
			libraryPath = lib.getPath();
			if (System.getProperties().putIfAbsent("moboplayer.native.loaded", libraryPath) != null) {
				try {
					File copy = File.createTempFile("libmoboplayer", ".so");
					copy.deleteOnExit();
					Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
					libraryPath = copy.getPath();
				} catch (IOException e) {
					// The original path stays; loading it then reports the clash.
				}
			}
		}
		return libraryPath;
	}
}
