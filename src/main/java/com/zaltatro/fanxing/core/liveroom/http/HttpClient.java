package com.zaltatro.fanxing.core.liveroom.http;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.http.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A GET of one of the module's server addresses (the recharge requests), off the main thread.
 * The body of a 200 answer, or a message saying there is none, reaches the listener on the main
 * thread.
 */
public final class HttpClient {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static final int TIMEOUT = 15 * 1000;

	public void get(final String url, final ResponseListener listener) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) > 0; ) {
							buf.write(b, 0, n);
						}
						in.close();
						body = buf.toString("UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final String result = body;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onSuccess(result);
						} else {
							listener.onFailure("网络不给力，请稍后再试");
						}
					}
				});
			}
		});
	}
}
