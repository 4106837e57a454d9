/*
 * Runs one download on its own thread, fetching the URL held in a MoboDownloadData into a .tmp
 * file beside its save path and renaming it when the stream ends. Start and progress values go
 * through publishProgress to the notification handler, and state codes such as finished, failed,
 * stopped and no space go through sendMessage to the main handler; a handler that is unset
 * receives nothing. stopDownload sets a volatile flag that the read loop checks before each
 * buffer. The data object's size, finished size and downloading state are updated as the transfer
 * runs.
 */
package com.talrolio.moboplayer.android.nil.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MoboDownloadLib extends Thread{
	/**
	 * These codes are used as Message.what for mHandler, and publishProgress also receives some of
	 * them as arg1, alongside 0 to 100 percentages and -1.
	 */
	public static final int msg_download_progress_refresh = 1110;
	public static final int msg_download_start = 1111;
	public static final int msg_download_finished = 1112;
	public static final int msg_download_failed = 1113;
	public static final int msg_download_no_enough_space = 1114;
	public static final int msg_download_stop_download = 1115;
	
	Context mContext = null;
	private boolean showNotification = true;
	private int progress = 0;
	private String miniType = null;
	
	private Handler mHandler = null;
	private Handler notificationHandler = null;
	
	/**
	 * This flag is volatile because stopDownload is called from another thread while run checks it
	 * in the read loop.
	 */
	private volatile boolean stopFlag = false;
	
	private boolean isDownloading;
	
	boolean hasStarted = false;
	MoboDownloadData currentData;
	
	public MoboDownloadLib(Context con,MoboDownloadData data){
		this.mContext = con;
		currentData = data;
	}
	
	@Override
	public void run() {
		download(currentData.getDownloadUrl());
	}

	/**
	 * The first call also sends msg_download_start with the data object. Value messages leave what
	 * at its default 0, carry the value in arg1, and stop once stopFlag is set.
	 */
	protected void publishProgress(Integer integer) {
		if(!hasStarted){
			hasStarted = true;
			//通知显示对话框开始下载
			Message msg = new Message();
			msg.what = msg_download_start;
			msg.obj = currentData;
			if(notificationHandler != null){
				notificationHandler.sendMessage(msg);
			}
		}
		if(notificationHandler != null&&!stopFlag){
			Message msg = new Message();
			msg.arg1 = integer;
			msg.obj = currentData;
			notificationHandler.sendMessage(msg);
		}
	}
	
	public void setShowNotification(boolean b){
		this.showNotification = b;
		currentData.setShowNotification(this.showNotification);
	}
	public void setMiniType(String miniType){
		this.miniType = miniType;
		currentData.setMiniType(this.miniType);
	}
	
	public void setHandler(Handler h){
		this.mHandler = h;
	}
	public void setNotificationHandler(Handler h){
		this.notificationHandler = h;
	}
	private void sendMessage(int msg){
		if(mHandler != null){
			Message message = new Message();
			message.what = msg;
			message.obj = currentData;
			mHandler.sendMessage(message);
		}
	}
	public void stopDownload(){
		this.stopFlag = true;
	}
	public boolean isDownloading(){
		return isDownloading;
	}
	
	private void download(String downloadUrl) {
		try {
			// A download already marked finished reports finished and jumps progress from 0 to 100
			// without opening a connection.
			if(currentData.isDownloadedFinished()){
				//已经下载完成，不需要再下载
				sendMessage(msg_download_finished);
				publishProgress(0);
				publishProgress(100);
			}else{
				//开始下载
				File tmpFile = new File(currentData.getFileSavePath()+".tmp");
				HttpURLConnection conn = (HttpURLConnection) (new URL(downloadUrl)
						.openConnection());
				conn.setRequestProperty("User-Agent", "NetFox");
				conn.setRequestProperty("Accept-Encoding", "identity");

				// The download resumes only when a .tmp exists and the total size is known; a
				// 40000-byte .tmp asks for bytes=40000-.
				if (tmpFile.exists()&&currentData.getSize()>0) {
					conn.setRequestProperty("RANGE", "bytes=" + tmpFile.length()
							+ "-");
				}
				conn.setRequestMethod("GET");
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				if(currentData.getSize() == 0){
					currentData.setSize(conn.getContentLength());
				}
				
				// If the size is still 0, the raw header is parsed as a second try; a missing
				// header throws and is handled by the outer catch.
				if (currentData.getSize()==0) {
					currentData.setSize(Global.parseLong(conn.getHeaderField("Content-Length").toString()));
				}
				
				//查看剩余空间
				if(Global.getSpaceOfSdcard()<currentData.getSize()){
					//sdcard 空间不足
					is.close();
					conn.disconnect();
					currentData.setDownloading(false);
					isDownloading = false;
					sendMessage(msg_download_no_enough_space);
					publishProgress(msg_download_no_enough_space);
				}else{
					//sdcard 空间足够，开始下载
					if (is != null) {
						if(currentData.getDownloadId()<=0){
							currentData.setDownloadId(downloadUrl.hashCode());//下载Id为url进行hashCode后的值
						}
						isDownloading = true;
						currentData.setDownloading(isDownloading);
						RandomAccessFile accessFile = new RandomAccessFile(tmpFile, "rw");
						if (tmpFile.exists()&&currentData.getSize()>0) {
							// A 206 response means the server honoured the range, so writing
							// continues at the file's end. Any other status sends the whole body,
							// so the file and the finished count restart at zero.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
								accessFile.seek(tmpFile.length());
							} else {
								accessFile.setLength(0);
								currentData.setFinishedSize(0);
							}
						}
						int i = 0;
						byte[] buffer = new byte[5000];
						int index = 0;
						long dataFinishedSize = currentData.getFinishedSize();
						// An unknown size (0 or less) makes percentages impossible, so only a
						// single -1 progress is published.
						boolean getSizeFailed = (currentData.getSize() > 0) ?false:true;
						long lastRerushSize = -1;
						boolean refreshedOnce = false;
						long countPeroid = currentData.getSize()/100;
						try {
						while (!stopFlag) {
							i = is.read(buffer);
							if (i <= 0) {
								break;
							}
							dataFinishedSize += i;
							currentData.setFinishedSize(dataFinishedSize);
							accessFile.write(buffer,0,i);
							// Progress is considered on every 11th buffer (index % 11 == 1) and
							// sent only after more than 1% of the size has arrived since the last
							// send. For a 1,000,000-byte file, countPeroid is 10000, so an update
							// needs more than 10000 new bytes.
							int temp = index++ % 11;
							if(temp == 1){//刷界面
								if(!getSizeFailed){
									if(lastRerushSize != -1&&(dataFinishedSize<= (lastRerushSize+countPeroid))){
										continue;
									}
									
									lastRerushSize = dataFinishedSize;
									publishProgress((int)(100*dataFinishedSize/currentData.getSize()));
									sendMessage(msg_download_progress_refresh);
								}else{
									if(!refreshedOnce){
										refreshedOnce = true;
										publishProgress(-1);
										sendMessage(msg_download_progress_refresh);
									}
								}
							}
						}
						} finally {
							// The stream, connection and file are closed even when a read or write
							// throws, before the outer catch reports failure.
							try {
								is.close();
							} finally {
								conn.disconnect();
								accessFile.close();
							}
						}
						
						currentData.setDownloading(false);
						isDownloading = false;
						// Without a stop, the loop ended at end of stream, so the .tmp becomes the
						// final file and its length fills in a size that was unknown.
						if(!stopFlag){
							currentData.setDownloadedFinished(true);
							File file = new File(currentData.getFileSavePath());
							tmpFile.renameTo(file);
							if(getSizeFailed){
								currentData.setSize(file.length());
							}
							sendMessage(msg_download_finished);
							
							publishProgress(100);
						}else{
							if(stopFlag){
								sendMessage(msg_download_stop_download);
							}
						}
					}else {
						isDownloading = false;
						currentData.setDownloading(false);
						sendMessage(msg_download_failed);
						publishProgress(msg_download_failed);
					}
				}
			}
		}catch (Exception e) {
			// Any exception marks the download inactive and reports failure to both handlers.
			e.printStackTrace();
			isDownloading = false;
			currentData.setDownloading(false);
			publishProgress(msg_download_failed);
			sendMessage(msg_download_failed);
		}
	}
}
