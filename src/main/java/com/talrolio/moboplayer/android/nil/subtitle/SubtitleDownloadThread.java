/*
 * Takes the link, video path and subtitle name at construction and needs its listener set before
 * start(). run() then picks the folder, streams the unzipped reply into the file and reports
 * either the path or the exception text to that one listener.
 */
package com.talrolio.moboplayer.android.nil.subtitle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Downloads a subtitle found by OpensubtitleLib (gzip-compressed), unpacks it under its own name
 * beside the video, or in the temporary folder where the video's folder cannot be written, and
 * reports the file's path.
 */
public class SubtitleDownloadThread extends Thread {
	private String downloadLink;
	private String videoPath;
	private String subFileName;
	private OpenSubtitleListener mOpenSubtitleListener;

	public SubtitleDownloadThread(String downloadLink, String videoPath, String subFileName) {
		this.downloadLink = downloadLink;
		this.videoPath = videoPath;
		this.subFileName = subFileName;
	}

	/**
	 * Set this before start(), because run() calls the listener on both its success and error
	 * paths without checking it.
	 */
	public void setOpenSubtitleListener(OpenSubtitleListener listener) {
		mOpenSubtitleListener = listener;
	}

	public void run() {
		HttpURLConnection connection = null;
		try {
			File dir = new File(videoPath).getParentFile();
			// getParentFile() is null for a bare name such as "movie.mkv", so that case also falls
			// back to java.io.tmpdir.
			if (dir == null || !dir.canWrite()) {
				dir = new File(System.getProperty("java.io.tmpdir"));
			}
			// Only the last part of the subtitle name is kept, so "subs/en/movie.srt" becomes
			// "movie.srt" in dir, and an existing file of that name is overwritten.
			File file = new File(dir, new File(subFileName).getName());
			connection = (HttpURLConnection) new URL(downloadLink).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// GZIPInputStream reads the gzip header here, so a reply that is not gzip fails before
			// the output file is created.
			InputStream in = new GZIPInputStream(connection.getInputStream());
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] data = new byte[5000];
				int length;
				while ((length = in.read(data)) > 0) {
					fos.write(data, 0, length);
				}
			} finally {
				// The finally closes both streams even when a read or write fails; the exception
				// still reaches onError.
				fos.close();
				in.close();
			}
			mOpenSubtitleListener.onDecompressFinished(file.getAbsolutePath());
		} catch (Exception e) {
			mOpenSubtitleListener.onError(e.toString());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
