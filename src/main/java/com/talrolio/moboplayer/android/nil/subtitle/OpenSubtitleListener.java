package com.talrolio.moboplayer.android.nil.subtitle;

import java.util.ArrayList;

/**
 * Told of the results of a subtitle search and download; called on their worker threads.
 */
public interface OpenSubtitleListener {
	/** list: the subtitles found, empty when there are none */
	void onSearchFinished(ArrayList<OpenSubtitleData> list);

	/** filePath: the downloaded and unpacked subtitle file */
	void onDecompressFinished(String filePath);

	void onError(String errorContent);
}
