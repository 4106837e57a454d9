/*
 * Looks beside a video file for an external subtitle and stores its full path in subtitlePath. A
 * sibling matches when its lowercased name starts with the video's lowercased base name and ends
 * with one of seven subtitle suffixes. The first match in the directory listing wins, and
 * File.list promises no fixed order.
 */
package com.talrolio.moboplayer.android.nil.lib;

import java.io.File;

public class SubCheckLib {
	public String subtitlePath = null;
	
	/**
	 * subtitlePath changes only on success; on failure it keeps its previous value.
	 */
	public boolean loadSubTitleByVideo(String videoPath) {
		String srtFileName = getExtSubtitleFilePath(videoPath);
		if (srtFileName != null && srtFileName.length() > 0) {
			subtitlePath = srtFileName;
			return true;
		}
		return false;
	}

	private String getExtSubtitleFilePath(String fullPath) {
		File videoFile = new File(fullPath);
		if (videoFile != null && videoFile.exists()) {
			File dir = videoFile.getParentFile();
			if (dir.isDirectory()) {
				String[] files = dir.list();
				if (files != null && files.length > 0) {
					String videoFileName = videoFile.getName();
					// dot > 0 leaves a name such as ".mkv" whole. Example: "Movie.mkv" gives
					// "Movie", which matches "movie.en.srt".
					int dot = videoFileName.lastIndexOf(".");
					if (dot > 0) {
						videoFileName = videoFileName.substring(0, dot);
					}
					String destFileName = null;
					for (int i = 0; i < files.length; i++) {
						destFileName = files[i];
						if (isMatchSubtitle(videoFileName, destFileName)) {
							return dir.getPath() + File.separator + destFileName;
						}
					}
				}
			}
		}
		return null;
	}

	public boolean isMatchSubtitle(String fileNoExtName, String destFileName) {
		if (fileNoExtName != null && destFileName != null) {
			String tmpName = destFileName.toLowerCase();
			if (tmpName.startsWith(fileNoExtName.toLowerCase())) {
				// Suffixes are checked without a dot, so any name ending in these letters counts,
				// for example "movie_sub".
				if (tmpName.endsWith("srt") || tmpName.endsWith("ass") || tmpName.endsWith("ssa")
						|| tmpName.endsWith("smi") || tmpName.endsWith("lrc") || tmpName.endsWith("idx")
						|| tmpName.endsWith("sub")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike isMatchSubtitle, this does not lowercase, so "A.SRT" is rejected.
	 */
	public static boolean checkIsSubtitle(String tmpName) {
		if (tmpName.endsWith("srt") || tmpName.endsWith("ass") || tmpName.endsWith("ssa") || tmpName.endsWith("smi")
				|| tmpName.endsWith("lrc") || tmpName.endsWith("idx") || tmpName.endsWith("sub")) {
			return true;
		}
		return false;
	}
}
