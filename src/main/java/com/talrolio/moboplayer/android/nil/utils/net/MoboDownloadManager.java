package com.talrolio.moboplayer.android.nil.utils.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download queue: one MoboDownloadLib thread per running task, the unfinished and finished
 * tasks in two lists kept with DataSaveLib. A stopped task keeps its ".tmp" file and resumes from
 * it. Every state message of a task (1110 progress, 1111 start, 1112 finished, 1113 failed, 1114
 * no space, 1115 stopped, obj = the task) goes to the handler set, on the UI thread.
 */
public class MoboDownloadManager {
	private static final String NAME_DOWNLOADING = "name_of_downloading_list";
	private static final String NAME_DOWNLOADED = "name_of_downloaded_list";
	private static MoboDownloadManager instance = null;
	private final Context mContext;
	private ArrayList<MoboDownloadData> downloadingList;
	private ArrayList<MoboDownloadData> downloadedList;
	private final HashMap<Integer, MoboDownloadLib> taskMap = new HashMap<Integer, MoboDownloadLib>();
	private Handler outHandler = null;

	@SuppressWarnings("unchecked")
	private MoboDownloadManager(Context con) {
		mContext = con.getApplicationContext();
		Object downloading = new DataSaveLib(mContext, NAME_DOWNLOADING).readData();
		Object downloaded = new DataSaveLib(mContext, NAME_DOWNLOADED).readData();
		downloadingList = downloading != null ? (ArrayList<MoboDownloadData>) downloading : new ArrayList<MoboDownloadData>();
		downloadedList = downloaded != null ? (ArrayList<MoboDownloadData>) downloaded : new ArrayList<MoboDownloadData>();
		for (MoboDownloadData data : downloadingList) {
			data.setDownloading(false);
		}
	}

	public static synchronized MoboDownloadManager getInstance(Context con) {
		if (instance == null) {
			instance = new MoboDownloadManager(con);
		}
		return instance;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			MoboDownloadData data = (MoboDownloadData) msg.obj;
			if (msg.what == MoboDownloadLib.msg_download_finished) {
				downloadingList.remove(data);
				if (!downloadedList.contains(data)) {
					downloadedList.add(data);
				}
				saveDownloadData(mContext);
			}
			if (msg.what != MoboDownloadLib.msg_download_progress_refresh) {
				taskMap.remove(data.getDownloadId());
			}
			forward(msg.what, data);
		}
	};

	/** The thread reports its start only to its notification handler. */
	private final Handler notificationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MoboDownloadLib.msg_download_start) {
				forward(msg.what, (MoboDownloadData) msg.obj);
			}
		}
	};

	private void forward(int what, MoboDownloadData data) {
		if (outHandler != null) {
			outHandler.sendMessage(outHandler.obtainMessage(what, data));
		}
	}

	public void setHandler(Handler handler) {
		this.outHandler = handler;
	}

	public ArrayList<MoboDownloadData> getDownloadingList() {
		return downloadingList;
	}

	public ArrayList<MoboDownloadData> getDownloadedList() {
		return downloadedList;
	}

	private MoboDownloadData find(ArrayList<MoboDownloadData> list, int id) {
		for (MoboDownloadData data : list) {
			if (data.getDownloadId() == id) {
				return data;
			}
		}
		return null;
	}

	/** Queues the file at url into the download folder and starts it; a known url is resumed. */
	public void addDownloadTask(String url) {
		int id = url.hashCode();
		if (find(downloadedList, id) != null) {
			return;
		}
		if (find(downloadingList, id) == null) {
			String fileName = Uri.parse(url).getLastPathSegment();
			if (fileName == null || fileName.length() == 0) {
				fileName = String.valueOf(id);
			}
			String savePath = Global.getDownloadPath(mContext) + File.separator + fileName;
			downloadingList.add(new MoboDownloadData(url, savePath, Global.getNameOf(fileName), Global.getFileFormat(fileName)));
		}
		startDownloadOf(id);
	}

	public void startDownloadOf(int downloadId) {
		MoboDownloadData data = find(downloadingList, downloadId);
		MoboDownloadLib running = taskMap.get(downloadId);
		if (data == null || (running != null && running.isAlive())) {
			return;
		}
		MoboDownloadLib lib = new MoboDownloadLib(mContext, data);
		lib.setHandler(mHandler);
		lib.setNotificationHandler(notificationHandler);
		taskMap.put(downloadId, lib);
		lib.start();
	}

	/** Stops the task; it keeps what it has and reports 1115 when the thread ends. */
	public void stopDownloadOf(int downloadId) {
		MoboDownloadLib lib = taskMap.get(downloadId);
		if (lib != null) {
			lib.stopDownload();
		}
	}

	public void stopAll() {
		for (MoboDownloadLib lib : taskMap.values()) {
			lib.stopDownload();
		}
	}

	/** Stops the task and forgets it, deleting what it downloaded. */
	public void removeDownloadTask(int downloadId) {
		stopDownloadOf(downloadId);
		taskMap.remove(downloadId);
		MoboDownloadData data = find(downloadingList, downloadId);
		if (data == null) {
			data = find(downloadedList, downloadId);
		}
		if (data != null) {
			downloadingList.remove(data);
			downloadedList.remove(data);
			new File(data.getFileSavePath()).delete();
			new File(data.getFileSavePath() + ".tmp").delete();
		}
	}

	public void saveDownloadData(Context con) {
		new DataSaveLib(con, NAME_DOWNLOADING).saveData(new ArrayList<MoboDownloadData>(downloadingList));
		new DataSaveLib(con, NAME_DOWNLOADED).saveData(new ArrayList<MoboDownloadData>(downloadedList));
	}

	public void release() {
		stopAll();
		outHandler = null;
		instance = null;
	}
}
