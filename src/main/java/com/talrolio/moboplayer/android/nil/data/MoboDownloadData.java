package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

/**
 * One download task of MoboDownloadManager. The id is the hash of the URL; size is -1 when the
 * server gives no length and 0 until it is known. The file is written to savePath + ".tmp" first.
 */
public class MoboDownloadData implements Serializable {
	private static final long serialVersionUID = 3391466262019711455L;
	private int downloadId;
	private String downloadUrl;
	private String fileSavePath;
	private String fileName;
	private String format;
	private long size = 0;
	private long finishedSize = 0;
	private boolean downloading = false;
	private boolean downloadedFinished = false;
	private boolean showNotification = true;
	private String miniType;

	public MoboDownloadData(String url, String savePath, String name, String format) {
		this.downloadUrl = url;
		this.downloadId = url.hashCode();
		this.fileSavePath = savePath;
		this.fileName = name;
		this.format = format;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormat() {
		return format;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getFinishedSize() {
		return finishedSize;
	}

	public void setFinishedSize(long finishedSize) {
		this.finishedSize = finishedSize;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isDownloadedFinished() {
		return downloadedFinished;
	}

	public void setDownloadedFinished(boolean downloadedFinished) {
		this.downloadedFinished = downloadedFinished;
	}

	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}

	public void setMiniType(String miniType) {
		this.miniType = miniType;
	}
}
