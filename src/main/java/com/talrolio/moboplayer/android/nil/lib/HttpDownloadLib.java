/*
 * Downloads one URL to a file on its own thread and then reports the file path to a listener. The
 * constructor works out the target path, creates the directory and an empty placeholder file, and
 * notes whether a non-empty copy already exists. run() then either reports at once or streams the
 * response into the file, deleting the file if the transfer throws. The listener is called in
 * every case, with the same path whether or not the fetch worked.
 */
package com.talrolio.moboplayer.android.nil.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadLib extends Thread{
	String downloadUrl = null;
	String saveDirPath = "";
	String saveFilePath = "";
	File saveDir = null,file = null;
	boolean isExisted = false;
	public interface DownloadListener {
		public void onDownloadFinished(String saveFilePath);
	}
	DownloadListener mDownloadListener = null;
	public HttpDownloadLib(DownloadListener downloadListener,String url,String saveDirPath) {
		mDownloadListener = downloadListener;
		downloadUrl = url;
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		this.saveDirPath = saveDirPath;
		saveFilePath = saveDirPath + fileName;
		saveDir = new File(saveDirPath);
		if(!saveDir.exists()){
			saveDir.mkdirs();
		}
		file = new File(saveFilePath);
		try {
			// Any existing non-empty file counts as already downloaded, and run() then
			// skips the fetch.
			if(!file.exists() || file.length() == 0){
				file.createNewFile();
			}else{
				isExisted = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called only from run(), so the listener executes on the download thread, not on the thread
	 * that created this object.
	 */
	private void sendMessage(){
		if(mDownloadListener != null)
			mDownloadListener.onDownloadFinished(saveFilePath);
	}
	
	public void run(){
		if(isExisted){
			sendMessage();
			return;
		}
		InputStream inputStream = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;
		boolean failed = false;
		try {  
            final URL url = new URL(downloadUrl);  
            connection = (HttpURLConnection) url.openConnection();  
            // Connecting and reading each give up after 5 seconds and throw, which marks the
            // download as failed.
            connection.setConnectTimeout(5000);  
            connection.setReadTimeout(5000);  
            inputStream = connection.getInputStream();
            fos = new FileOutputStream(file);  
            final byte[] data = new byte[5000];  
            int length;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is at most
            // 5000 bytes.
            while ((length = inputStream.read(data)) > 0) {  
            	fos.write(data, 0, length);  
            }  
            fos.flush();  
        } catch (Exception ex) {  
            ex.printStackTrace();
            failed = true;
        }finally{
        	if(connection != null)
        		connection.disconnect();
        	try {
        		if(inputStream != null)
        			inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	try {
        		if(fos != null)
        			fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	// Removing the partial file means a later instance finds no file and downloads again,
        	// instead of treating the fragment as complete.
        	if(failed)
        		file.delete();
        }
		// Reached after both success and failure; the listener has to check the file to tell them
		// apart.
		sendMessage();
	}
}
