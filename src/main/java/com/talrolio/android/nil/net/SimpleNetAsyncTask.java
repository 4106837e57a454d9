/*
 * Runs one HTTP request on a background thread through NetUtil.getURLResponse. It reports to an
 * optional listener on the UI thread: onPre before the request, then onFinish with the reply.
 * Callers set simpleNetListener before execute, and the execute arguments are ignored.
 */
package com.talrolio.android.nil.net;

import android.os.AsyncTask;
import android.util.Log;

public class SimpleNetAsyncTask extends AsyncTask<String, Void, String> {

	public static interface SimpleNetListener {
		public void onPre();

		public void onFinish(String result);
	}

	public static final String get = "GET";
	public static final String post = "POST";
	public String type;
	public String url;
	public String param;
	public SimpleNetListener simpleNetListener;

	public SimpleNetAsyncTask(String type, String url, String param) {
		this.type = type;
		this.url = url;
		this.param = param;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (simpleNetListener != null)
			simpleNetListener.onPre();
	}

	@Override
	protected String doInBackground(String... params) {
		// type, url and param come from the constructor; param is the JSON body or null.
		return NetUtil.getURLResponse(type, url, param);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The request body is not logged: it may carry a user's password
		Log.i("SimpleNetAsyncTask", url + "\n " + result);
		if (simpleNetListener != null) {
			simpleNetListener.onFinish(result);
		}
	}
}
