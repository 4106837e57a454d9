/*
 * Shows a web page for an online video inside a WebView, and lets the page's own video take over
 * the screen. Intent extras supply the URL and a title, and the title bar falls back to the URL
 * when no name is given. The chrome client swaps the WebView for a full-screen container while
 * page video plays, and swaps back when playback ends, fails or the user goes back. That state
 * lives in mCustomView and customViewCallback, which the Back key, the back button and the media
 * listeners all check before choosing to leave full screen, step back in history or close.
 */
package com.talrolio.moboplayer.android.nil;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrolio.moboplayer.android.nil.view.HoloImageView;
import com.umeng.analytics.MobclickAgent;

public class PlayerOnlineActivity extends BaseActivity {

	public static final String key_url = "key_url";
	public static final String key_video_name = "key_video_name";

	String videoUrl = null;
	String videoName = null;

	WebView player_online_view;
	FrameLayout customViewContainer;
	LinearLayout player_online_top_layout;
	HoloImageView player_online_video_back;
	HoloImageView player_online_video_browser;
	HoloImageView player_online_video_refresh;
	HoloImageView player_online_video_return_player;
	TextView player_online_video_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The URL is not checked here; a null or blank value goes straight to loadUrl and to the
		// browser intent.
		videoUrl = getIntent().getStringExtra(key_url);
		videoName = getIntent().getStringExtra(key_video_name);

		setContentView(R.layout.activity_player_online);

		initViews();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean hasHandled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The WebView is hidden only while a full-screen custom view is showing, so Back
			// leaves full screen first, then walks history, and closes the screen only when there
			// is no history left.
			if (!player_online_view.isShown()) {
				mWebChromeClient.onHideCustomView();
			} else if (player_online_view.canGoBack()) {
				player_online_view.goBack();
			} else {
				stop();
			}
			// Returning true stops the superclass from also handling Back, which would finish the
			// activity even while leaving full screen or going back a page.
			hasHandled = true;
			break;
		}
		}

		if (!hasHandled) {
			return super.onKeyUp(keyCode, event);
		} else {
			return true;
		}
	}

	private void initViews() {
		player_online_view = (WebView) findViewById(R.id.player_online_view);
		player_online_top_layout = (LinearLayout) findViewById(R.id.player_online_top_layout);
		player_online_video_back = (HoloImageView) findViewById(R.id.player_online_video_back);
		player_online_video_browser = (HoloImageView) findViewById(R.id.player_online_video_browser);
		player_online_video_refresh = (HoloImageView) findViewById(R.id.player_online_video_refresh);
		player_online_video_return_player = (HoloImageView) findViewById(R.id.player_online_video_return_player);
		player_online_video_name = (TextView) findViewById(R.id.player_online_video_name);

		// The return-player button is hidden from the start, and its listener has no branch of its
		// own in mOnClickListener.
		player_online_video_return_player.setVisibility(View.GONE);

		customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

		player_online_video_back.setOnClickListener(mOnClickListener);
		player_online_video_browser.setOnClickListener(mOnClickListener);
		player_online_video_refresh.setOnClickListener(mOnClickListener);
		player_online_video_return_player.setOnClickListener(mOnClickListener);
		customViewContainer.setOnTouchListener(mOnTouchListener);

		// A null or empty name shows the raw URL as the title.
		if (videoName == null || "".equals(videoName)) {
			player_online_video_name.setText(videoUrl);
		} else {
			player_online_video_name.setText(videoName);
		}

		WebSettings webSettings = player_online_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);

		player_online_view.loadUrl(videoUrl);
		player_online_view.setWebChromeClient(mWebChromeClient);
		player_online_view.setWebViewClient(mWebViewClient);

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == player_online_video_back) {
				if (customViewContainer.getChildCount() > 0) {
					mWebChromeClient.onHideCustomView();
				} else {
					if (player_online_view.canGoBack()) {
						player_online_view.goBack();
					} else {
						stop();
					}
				}

			} else if (player_online_video_browser == v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(videoUrl));
				startActivity(intent);

			} else if (player_online_video_refresh == v) {
				player_online_view.reload();
			}
		}
	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Each touch on the full-screen container shows or hides the top bar.
			if (player_online_top_layout.isShown()) {
				player_online_top_layout.setVisibility(View.GONE);
			} else {
				player_online_top_layout.setVisibility(View.VISIBLE);
			}

			// Returning false leaves the event unconsumed, so the custom view underneath still
			// gets the touch.
			return false;
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link followed inside the page loads in this same WebView, and returning true
			// stops the system from handing it to another app.
			player_online_view.loadUrl(url);
			return true;
		}
	};

	/**
	 * Set together with mCustomView in onShowCustomView and cleared in onHideCustomView; a
	 * non-null mCustomView means full-screen video is showing.
	 */
	WebChromeClient.CustomViewCallback customViewCallback;
	View mCustomView;

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		private View mVideoProgressView;

		@Override
		public void onShowCustomView(View view,
				int requestedOrientation,
				WebChromeClient.CustomViewCallback callback) {
			// The requested orientation is ignored, and both overloads take the same path.
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view is kept at a time, so a second request is refused at once by
			// telling its callback it is hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			player_online_view.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			customViewCallback = callback;

			if (view instanceof FrameLayout) {
				FrameLayout frameLayout = (FrameLayout) view;

				View focusedChild = frameLayout.getFocusedChild();

				// When the page's video is a VideoView, end of playback and playback errors both
				// return to the normal page view.
				if (focusedChild instanceof VideoView) {
					VideoView video = (VideoView) focusedChild;
					video.setOnCompletionListener(mOnCompletionListener);
					video.setOnErrorListener(mOnErrorListener);
				}
			}
		}

		MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				onHideCustomView();
			}
		};

		MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onHideCustomView();
				return false;
			}
		};

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once on first request and then reused for every later video load.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(PlayerOnlineActivity.this);
				mVideoProgressView = inflater
						.inflate(
								R.layout.activity_player_online_video_progress,
								null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// The null guard makes extra calls harmless, for example a completion after the user
			// has already pressed Back.
			if (mCustomView == null)
				return;
			player_online_view.setVisibility(View.VISIBLE);
			player_online_top_layout.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			customViewContainer.removeView(mCustomView);
			// The WebView is told the view is gone before mCustomView is cleared, so the next
			// onShowCustomView is accepted.
			customViewCallback.onCustomViewHidden();
			mCustomView = null;

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Umeng's analytics session calls, kept paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void stop() {
		// The WebView is destroyed before finish so page playback and loading stop as the screen
		// closes.
		player_online_view.destroy();
		finish();
	}
}
