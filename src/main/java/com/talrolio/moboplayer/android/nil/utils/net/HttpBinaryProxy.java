/*
 * Downloads a URL to a file on a background thread and reports progress, completion or failure as
 * Messages to a caller-supplied Handler. Callers configure it through the chained setters on the
 * object from getProxyBuilder, then call execute, which runs downloadFile on a new thread. setUrl,
 * setDirPath, setFileName and setMainHandler must all be called before execute.
 */
package com.talrolio.moboplayer.android.nil.utils.net;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpBinaryProxy {
	/**
	 * Message codes go in msg.what; arg1 carries the percent for UPDATE_PROGRES and 0 for the
	 * others.
	 */
	public static final int UPDATE_PROGRES = 0;
	public static final int NETWORK_ERROR = 1;
	public static final int DOWNLOAD_FINISH = -22;
	private IHttpProxy.Action action;
	private String url;
	private String fileName;
	private String dirPath;
	private Handler mainHandler;
	private RequestParams params;
	public static HttpBinaryProxy getProxyBuilder() {
		HttpBinaryProxy client = new HttpBinaryProxy();
		client.action = IHttpProxy.Action.POST;
		client.params = new RequestParams();
		return client;
	}

	public void downloadFile() {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
	    HttpResponse response = null;
	    InputStream is = null;
	    FileOutputStream fileOutputStream = null;
	    try {
	        response = client.execute(get);
	        HttpEntity entity = response.getEntity();
	        // Content length is -1 when the server gives none; then no progress messages are sent,
	        // only the finish or error message.
	        float totlaLength = (float) entity.getContentLength();
	        is = entity.getContent();
	        if (is != null) {
	            File file = new File(dirPath, fileName);
	            fileOutputStream = new FileOutputStream(file);
	            // Reads up to 512,000 bytes per pass.
	            byte[] buf = new byte[1024 * 500];
	            int ch = -1;
	            float download = 0;
	            while ( (ch = is.read(buf)) != -1){
	                fileOutputStream.write(buf, 0, ch);
	                download += ch;
	                if (totlaLength > 0) {
	                    // Percent of bytes written so far: 500,000 of 2,000,000 gives
	                    // 500,000*100/2,000,000 = 25. It is sent after every read, so values may
	                    // repeat.
	                    sendMsg(UPDATE_PROGRES, (int)( download * 100 / totlaLength));
	                }
	            }   
	        }
	        sendMsg(DOWNLOAD_FINISH,0);
	        fileOutputStream.flush();
	        if (fileOutputStream != null) {
	            fileOutputStream.close();
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	// Any exception, including file I/O, is reported as NETWORK_ERROR with count 0.
	    	sendMsg(NETWORK_ERROR,0);
	    } finally {
	        if (is != null) {
	            try { is.close(); } catch (IOException e) { }
	        }
	        if (fileOutputStream != null) {
	            try { fileOutputStream.close(); } catch (IOException e) { }
	        }
	        // Runs on every path; each downloadFile call makes its own client, so its connections
	        // are shut down here.
	        client.getConnectionManager().shutdown();
	    }
	}
	
	public void execute() {
		// Exceptions that escape downloadFile are swallowed, so the Handler messages are the
		// caller's only sign of the outcome.
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					downloadFile();
				} catch (Exception e) {
				}
			}
		};
		downloadThread.start();
	}
	
	private void sendMsg(int messagetype,int count){
		 // Delivers to mainHandler's thread, so progress is handled there rather than on the
		 // download thread.
		 Message msg = mainHandler.obtainMessage();
		 msg.what = messagetype;
		 msg.arg1 = count;
		 mainHandler.sendMessage(msg);
	}
	public HttpBinaryProxy setAction(IHttpProxy.Action action) {
		this.action = action;
		return this;
	}

	public HttpBinaryProxy setDirPath(String dirPath) {
		this.dirPath = dirPath;
		return this;
	}

	public HttpBinaryProxy setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public HttpBinaryProxy setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
		return this;
	}

	public HttpBinaryProxy setParams(RequestParams params) {
		this.params = params;
		return this;
	}

	public HttpBinaryProxy setUrl(String url) {
		this.url = url;
		return this;
	}
	
}
