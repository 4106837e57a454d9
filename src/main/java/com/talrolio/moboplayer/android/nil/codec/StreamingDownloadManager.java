package com.talrolio.moboplayer.android.nil.codec;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Copies an online stream to a local file on a thread of its own, for MoboVideoView: a buffer it
 * plays from (the packets file beside it marks the buffer as still being written), or a download
 * the user keeps, each reported to the listener that started it until it is stopped (a listener's
 * new buffer stops its unfinished earlier one). Times are in seconds; while it copies, the position
 * reached in the media is the copied share of the length the written part names (or that length,
 * when the size is unknown), never below the start time. The finished downloads are kept with
 * DataSaveLib.
 */
public class StreamingDownloadManager {
	public interface MoboDownloadListener {
		void onDownloadProgressChanged(StreamingDownloadData data, int currentTime);

		void onDownloadFinished(StreamingDownloadData data);

		void onDownloadFailed(StreamingDownloadData data);

		void onBuffering();
	}

	public static class StreamingDownloadData implements Serializable {
		private static final long serialVersionUID = -3271548805539427915L;
		public int id;
		public String url;
		public String fileSavePath;
		public int startTime;
		public int currentTime;
		public int duration;
		public boolean isBuffer;
		public boolean finished;
		public String failedMsg;
		transient volatile boolean stopFlag;
		transient MoboDownloadListener listener;
	}

	private static final String SAVE_NAME = "name_of_streaming_download_list";
	private static StreamingDownloadManager instance = null;
	private final Context mContext;
	private final ArrayList<StreamingDownloadData> dataList = new ArrayList<StreamingDownloadData>();
	private int nextId = 1;

	@SuppressWarnings("unchecked")
	private StreamingDownloadManager(Context con) {
		mContext = con.getApplicationContext();
		Object saved = new DataSaveLib(mContext, SAVE_NAME).readData();
		if (saved != null) {
			dataList.addAll((ArrayList<StreamingDownloadData>) saved);
			for (StreamingDownloadData d : dataList) {
				nextId = Math.max(nextId, d.id + 1);
			}
		}
	}

	public static synchronized StreamingDownloadManager getInstance(Context con) {
		if (instance == null) {
			instance = new StreamingDownloadManager(con);
		}
		return instance;
	}

	public void startBuffer(String url, String savePath, String pktsTmpPath, int startTime, int connectionTimeout,
			MoboDownloadListener listener) {
		start(url, savePath, pktsTmpPath, startTime, true, connectionTimeout, listener);
	}

	public void startDownload(String url, String savePath, int startTime, boolean isLive, int connectionTimeout,
			MoboDownloadListener listener) {
		start(url, savePath, savePath + ".tmp", startTime, false, connectionTimeout, listener);
	}

	private void start(final String url, String savePath, final String tmpPath, int startTime, boolean isBuffer,
			final int connectionTimeout, MoboDownloadListener listener) {
		final StreamingDownloadData data;
		synchronized (dataList) {
			StreamingDownloadData old = getDownloadDataOfUrl(url, savePath);
			if (old != null && !old.finished && !old.stopFlag) {
				return;
			}
			dataList.remove(old);
			if (isBuffer) { // a view plays one buffer: the one it started before (a retry's) ends
				for (StreamingDownloadData d : new ArrayList<StreamingDownloadData>(dataList)) {
					if (d.isBuffer && d.listener == listener && !d.finished) {
						removeDownload(d.id, true);
					}
				}
			}
			data = new StreamingDownloadData();
			data.id = nextId++;
			data.url = url;
			data.fileSavePath = savePath;
			data.startTime = startTime;
			data.currentTime = startTime;
			data.isBuffer = isBuffer;
			data.listener = listener;
			dataList.add(data);
		}
		new Thread() {
			public void run() {
				download(data, tmpPath, connectionTimeout > 0 ? connectionTimeout * 1000 : 10000);
			}
		}.start();
	}

	private void download(StreamingDownloadData data, String tmpPath, int timeout) {
		File tmp = new File(tmpPath);
		File file = new File(data.fileSavePath);
		MoboDownloadListener listener = data.listener;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			if (listener != null) {
				listener.onBuffering();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(data.url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			in = conn.getInputStream();
			file.getParentFile().mkdirs();
			tmp.createNewFile();
			// a buffer is played while it grows, so it is written in place
			out = new FileOutputStream(data.isBuffer ? file : tmp);
			byte[] buf = new byte[16 * 1024];
			int n;
			long last = 0, copied = 0, size = conn.getContentLength();
			while (!data.stopFlag && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				copied += n;
				if (System.currentTimeMillis() - last > 1000 && listener != null && !data.stopFlag) {
					last = System.currentTimeMillis();
					int length = durationOf(data.isBuffer ? file : tmp);
					data.currentTime = Math.max(data.startTime, (int) (size > 0 ? length * copied / size : length));
					listener.onDownloadProgressChanged(data, data.currentTime);
				}
			}
			out.close();
			conn.disconnect();
			if (data.stopFlag) {
				return;
			}
			if (!data.isBuffer) {
				tmp.renameTo(file);
			}
			tmp.delete();
			data.duration = durationOf(file);
			data.currentTime = data.duration;
			data.finished = true;
			if (listener != null) {
				listener.onDownloadProgressChanged(data, data.currentTime);
				listener.onDownloadFinished(data);
			}
		} catch (Exception e) {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
			tmp.delete();
			data.failedMsg = e.toString();
			if (listener != null && !data.stopFlag) {
				listener.onDownloadFailed(data);
			}
			data.stopFlag = true;
		}
	}

	private static int durationOf(File file) {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(file.getAbsolutePath());
			String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : (int) (Long.parseLong(d) / 1000);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
			}
		}
	}

	/** The task copying url to savePath, or null. */
	public StreamingDownloadData getDownloadDataOfUrl(String url, String savePath) {
		synchronized (dataList) {
			for (StreamingDownloadData d : dataList) {
				if (d.url.equals(url) && d.fileSavePath.equals(savePath)) {
					return d;
				}
			}
		}
		return null;
	}

	private StreamingDownloadData getData(int id) {
		synchronized (dataList) {
			for (StreamingDownloadData d : dataList) {
				if (d.id == id) {
					return d;
				}
			}
		}
		return null;
	}

	public int getDurationOf(int id) {
		StreamingDownloadData d = getData(id);
		return d == null ? 0 : d.duration;
	}

	public void stopDownload(int id) {
		StreamingDownloadData d = getData(id);
		if (d != null) {
			d.stopFlag = true;
		}
	}

	/** Stops a buffer and drops it with its file: a buffer is only kept while it is played. */
	public void stopBuffer(int id) {
		removeDownload(id, true);
	}

	public void removeDownload(int id, boolean deleteFile) {
		StreamingDownloadData d = getData(id);
		if (d != null) {
			d.stopFlag = true;
			synchronized (dataList) {
				dataList.remove(d);
			}
			if (deleteFile) {
				new File(d.fileSavePath).delete();
			}
		}
	}

	/** Keeps the finished downloads; buffers and unfinished copies are not kept. */
	public void saveDownloadInfo() {
		ArrayList<StreamingDownloadData> keep = new ArrayList<StreamingDownloadData>();
		synchronized (dataList) {
			for (StreamingDownloadData d : dataList) {
				if (d.finished && !d.isBuffer) {
					keep.add(d);
				}
			}
		}
		new DataSaveLib(mContext, SAVE_NAME).saveData(keep);
	}
}
