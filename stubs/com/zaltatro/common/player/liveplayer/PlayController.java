/*
 * Stand-in for the live-show module's live video player library
 * (com.zaltatro.common.player.liveplayer.PlayController), which decodes a live stream and draws it
 * through a GLSurfaceView renderer. It decodes nothing: it opens the source the way a player
 * would and reports to the listeners its callers set, on the main looper. A source that cannot be
 * opened reports error 4 (the callers then try the backup URL); an opened source reports
 * prepared; a stream that breaks reports error 3 and one that ends reports completion. stop()
 * closes the source and ends all reports. The GL calls only clear the surface.
 */
package com.zaltatro.common.player.liveplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.khronos.opengles.GL10;

public class PlayController {

	public interface OnPreparedListener {
		void onPrepared(PlayController controller);
	}

	public interface OnCompletionListener {
		void onCompletion(PlayController controller);
	}

	public interface OnErrorListener {
		void onError(PlayController controller, int what, int extra);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private String source;
	private GL10 gl;
	/** Counts opened sources, so reports of a source that was replaced or stopped are dropped. */
	private volatile int session;
	private volatile InputStream stream;
	private boolean opening;
	private boolean prepared;
	private boolean playing;

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	/** Nothing is decoded, so every mode plays alike. */
	public void setDecodeMode(int mode) {
	}

	/** A new source replaces the current one; start() then opens it. */
	public void setDataSource(String url) {
		stop();
		source = url;
	}

	/** The first start opens the source; after prepared it resumes playback. */
	public void start() {
		if (prepared) {
			playing = true;
		} else if (!opening) {
			opening = true;
			final int id = session;
			final String url = source;
			Thread t = new Thread("PlayController") {
				@Override
				public void run() {
					open(id, url);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	public void pause() {
		playing = false;
	}

	public void stop() {
		session++;
		opening = false;
		prepared = false;
		playing = false;
		close();
	}

	public boolean isPlaying() {
		return playing;
	}

	public void initGL(GL10 gl) {
		this.gl = gl;
	}

	public void setViewport(int x, int y, int width, int height) {
		if (gl != null) {
			gl.glViewport(x, y, width, height);
		}
	}

	public void drawFrame() {
		if (gl != null) {
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
	}

	private void open(final int id, String url) {
		InputStream in;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			in = connection.getInputStream();
		} catch (Exception e) {
			report(id, 4);
			return;
		}
		// Set before the check, so a stop() in between either closes it or is seen here.
		stream = in;
		if (id != session) {
			closeQuietly(in);
			return;
		}
		report(id, 0);
		try {
			byte[] buffer = new byte[8192];
			while (in.read(buffer) >= 0) {
				// Nothing is decoded.
			}
			report(id, -1);
		} catch (Exception e) {
			report(id, 3);
		}
	}

	/** 0 prepared, -1 completion, otherwise an error code; posted to the main looper. */
	private void report(final int id, final int what) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (id != session) {
					return;
				}
				if (what == 0) {
					opening = false;
					prepared = true;
					if (preparedListener != null) {
						preparedListener.onPrepared(PlayController.this);
					}
					return;
				}
				stop();
				if (what == -1) {
					if (completionListener != null) {
						completionListener.onCompletion(PlayController.this);
					}
				} else if (errorListener != null) {
					errorListener.onError(PlayController.this, what, 0);
				}
			}
		});
	}

	private void close() {
		InputStream in = stream;
		stream = null;
		if (in != null) {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (Exception e) {
			// Already closed.
		}
	}
}
