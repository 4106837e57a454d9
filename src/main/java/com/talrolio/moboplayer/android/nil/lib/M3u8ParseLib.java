/*
 * Turns an M3U8 playlist into a list of its entry lines and delivers that list to the caller's
 * Handler. A remote path is first downloaded by HttpDownloadLib, and its completion callback feeds
 * the saved local path back into parse. A local path is read on a new background thread. The list,
 * or null, arrives as a msg_parse_finished message with the list in obj.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class M3u8ParseLib {
	public static final int msg_download_finished = 111;
	public static final int msg_parse_finished = 112;
	public static String url = "http://v.youku.com/player/getM3U8/vid/XNjA1MzA4MTc2/type/mp4/v.m3u8";

	Handler mHandler = null;

	public M3u8ParseLib(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Branches only on the "http" prefix, so "https" paths are downloaded too; the callback
	 * re-enters here with a local path, which takes the thread branch.
	 */
	public void parse(final String path) {
		if (path.startsWith("http")) {
			new HttpDownloadLib(mDownloadListener, path, Global.dataSavePath
					+ "m3u8_path" + File.separator).start();
		} else {
			new Thread() {
				public void run() {
					ArrayList<String> list = getListFromM3u8(path);
					sendMessage(M3u8ParseLib.msg_parse_finished, list);
				}
			}.start();
		}
	}

	HttpDownloadLib.DownloadListener mDownloadListener = new HttpDownloadLib.DownloadListener() {
		@Override
		public void onDownloadFinished(String path) {
			parse(path);
		}
	};

	/**
	 * Returns null when the file is missing or a read throws IOException; otherwise each remaining
	 * line becomes one entry, in file order.
	 */
	private ArrayList<String> getListFromM3u8(String url) {
		ArrayList<String> result = null;
		File file = new File(url);

		if (!file.exists()) {// 文件不存在
			return result;
		}

		result = new ArrayList<String>();

		InputStreamReader in = null;
		BufferedReader br = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			in = new InputStreamReader(fis, "utf-8");
			br = new BufferedReader(in);
			String s = null;
			while ((s = br.readLine()) != null) {
				// skip short lines and tag lines
				if (s.length() < 3) {
					continue;
				}
				if (s.startsWith("#")) {
					continue;
				}
				result.add(s);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
				in.close();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Does nothing when no Handler was given, so the result is dropped silently.
	 */
	private void sendMessage(int what, Object obj) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
}
