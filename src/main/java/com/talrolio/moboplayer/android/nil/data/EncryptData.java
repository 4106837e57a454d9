/*
 * Identifies a file by its path plus the modification time read at construction, so records match
 * only when both agree.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.File;
import java.io.Serializable;

public class EncryptData implements Serializable {

	private static final long serialVersionUID = 5118619123672506996L;
	public String absPath = null;
	public long lastModified = -1;

	public EncryptData(String path) {
		File file = new File(path);
		// File.lastModified gives 0 when the file does not exist.
		lastModified = file.lastModified();
		absPath = path;
	}

	public String toString() {
		return absPath + lastModified;
	}

	public boolean equals(EncryptData data) {
		// Compares the concatenated path-and-timestamp strings.
		return data.toString().equals(toString());
	}

}
