/*
 * Subclasses call initApplicationContext once, then request() for each call. Each request runs on
 * a pool thread and builds either the query string or the form body from the params. It reads the
 * body of success and error replies alike, then posts code, body and error together to the main
 * looper, so the callback gets all three in one call on the UI thread.
 */
package com.talrolio.moboplayer.android.nil.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends HTTP requests off the UI thread and answers on it. Holds the application context for the
 * network checks and tips of its subclasses.
 */
public class HttpProxy {
	/**
	 * Null until initApplicationContext runs; HttpJsonProxy checks it before its network tips.
	 */
	protected static Context appContext = null;
	/**
	 * At most four requests run at once and the rest wait in the queue; daemon threads do not keep
	 * the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpProxy");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called
	 * request().
	 */
	protected static final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	public interface ResponseCallback {
		/** code is the HTTP status, or -1 with error set when no answer came. */
		void onResponse(int code, String body, Throwable error);
	}

	public static void initApplicationContext(Context con) {
		// Keeping the application context means this static field holds no Activity.
		appContext = con.getApplicationContext();
	}

	/** GET with the params as query, or POST with them as a form; callback runs on the UI thread. */
	protected static void request(final IHttpProxy.Action action, final String url, final Map<String, String> params,
			final ResponseCallback callback) {
		executor.execute(new Runnable() {
			public void run() {
				int code = -1;
				String body = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					String form = encode(params);
					String target = action == IHttpProxy.Action.GET && form.length() > 0
							? url + (url.contains("?") ? "&" : "?") + form : url;
					conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(action.name());
					if (action == IHttpProxy.Action.POST) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					// A code of 400 or more reads the error stream, which can be null, leaving
					// body null; 3xx codes read the normal stream.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? null : read(in);
				} catch (Exception e) {
					error = e;
					// The code is set back to -1 even when a status was already read, for example
					// when reading the body fails after a 200, so the callback sees -1 together
					// with the error.
					code = -1;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int c = code;
				final String b = body;
				final Throwable t = error;
				uiHandler.post(new Runnable() {
					public void run() {
						callback.onResponse(c, b, t);
					}
				});
			}
		});
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as "key=", and spaces are encoded as "+", so {q:"a b"}
				// becomes "q=a+b". The pairs follow the map's iteration order.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the reply declares.
		return out.toString("UTF-8");
	}
}
