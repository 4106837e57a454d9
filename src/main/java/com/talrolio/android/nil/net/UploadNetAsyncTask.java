/*
 * Runs one upload request on a background thread through NetUtil.getUploadResponse. It calls an
 * optional listener on the UI thread: onPre first, then onFinish with the reply string. The
 * listener must be set before execute, and the execute arguments are ignored.
 */
package com.talrolio.android.nil.net;

import android.os.AsyncTask;
import android.util.Log;

public class UploadNetAsyncTask extends AsyncTask<String, Void, String> {

	public static interface UploadNetListener {
		public void onPre();

		public void onFinish(String result);
	}

	public static final String get = "GET";
	public static final String post = "POST";
	public String type;
	public String url;
	public String param;
	public String path;
	public UploadNetListener uploadNetListener;

	public UploadNetAsyncTask(String type, String url, String param, String path) {
		this.type = type;
		this.url = url;
		this.param = param;
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (uploadNetListener != null)
			uploadNetListener.onPre();
	}

	@Override
	protected String doInBackground(String... params) {
		// The four constructor values are passed unchanged to getUploadResponse in constructor
		// order.
		return NetUtil.getUploadResponse(type, url, param, path);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("UploadNetAsyncTask", url + "/n" + path + "/n" + result);
		if (uploadNetListener != null) {
			uploadNetListener.onFinish(result);
		}
	}
}
