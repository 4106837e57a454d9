package com.talrolio.moboplayer.android.nil.subtitle;

import java.util.Map;

/**
 * One subtitle found by the subtitle search server; the fields carry the names of the reply's
 * keys.
 */
public class OpenSubtitleData {
	public String SubFileName;
	public String LanguageName;
	/** address of the gzip-compressed subtitle file */
	public String SubDownloadLink;

	OpenSubtitleData(Map<?, ?> found) {
		SubFileName = (String) found.get("SubFileName");
		LanguageName = (String) found.get("LanguageName");
		SubDownloadLink = (String) found.get("SubDownloadLink");
	}
}
