/*
 * Shows a video on a secondary display. The caller sets decode mode, path, params and play flag,
 * then calls init, which builds the view tree and hands those values to a MoboVideoView. onCreate
 * then installs that tree as the window content when the presentation is shown. show and dismiss
 * tie audio focus to the presentation's visibility through the shared DualSupportUtil, and dismiss
 * also stops the video view.
 */
package com.talrolio.moboplayer.android.nil.utils.dualdiaplay;

import android.annotation.SuppressLint;
import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MoboVideoView;

public class TvPresentation extends Presentation {

	private int decodeMode;
	private String currentVideoPath;
	private String videoParams;
	private MoboVideoView mMoboVideoView;
	private TextView subtitleView;
	private FrameLayout videoViewLayout;
	private RelativeLayout mainFrameLayout;
	private int playFlag;
	public TvPresentation(Context outerContext, Display display) {
		super(outerContext, display);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 30 the presentation has a window context of its own, with its own token, whose
		// type the window must keep; before that a window opened from a service needs this type.
		if (Build.VERSION.SDK_INT < 30)
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// mainFrameLayout exists only after init, so init must be called before show triggers
		// onCreate.
		setContentView(mainFrameLayout);
	}

	/**
	 * Reads the setter values once, so later changes do not reach the view already built. The
	 * subtitle TextView is added after the full-size video frame, so it draws on top, pinned
	 * bottom-centre.
	 */
	public void init() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Decode mode is fixed when the view is constructed, so setDecodeMode has to come before
		// init.
		mMoboVideoView = new MoboVideoView(getContext(), null, decodeMode);
		subtitleView = new TextView(getContext());

		videoViewLayout = new FrameLayout(getContext());
		mainFrameLayout = new RelativeLayout(getContext());
		videoViewLayout.addView(mMoboVideoView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams videoFrameLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		videoFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainFrameLayout.addView(videoViewLayout, videoFrameLayoutParams);
		mainFrameLayout.addView(subtitleView, params);
		mainFrameLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		// The video source is set while the view tree is not yet attached to any window.
		mMoboVideoView.setVideoPath(currentVideoPath, videoParams,playFlag);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Null until init has run.
	 */
	public MoboVideoView getmMoboVideoView() {
		return mMoboVideoView;
	}

	public TextView getSubtitileView() {
		return subtitleView;
	}

	

	public int getDecodeMode() {
		return decodeMode;
	}

	public void setDecodeMode(int decodeMode) {
		this.decodeMode = decodeMode;
	}

	public int getPlayFlag() {
		return playFlag;
	}

	public void setPlayFlag(int playFlag) {
		this.playFlag = playFlag;
	}

	public String getCurrentVideoPath() {
		return currentVideoPath;
	}

	public void setCurrentVideoPath(String currentVideoPath) {
		this.currentVideoPath = currentVideoPath;
	}

	public String getVideoParams() {
		return videoParams;
	}

	public void setVideoParams(String videoParams) {
		this.videoParams = videoParams;
	}
	 @Override
	    public void show() {
	        super.show();
	        // Needs DualSupportUtil to have been created with a context first, since getInstance()
	        // returns null otherwise.
	        DualSupportUtil.getInstance().requestAudioFocus();
	    }
	    
	    @Override
	    public void dismiss() {
	        // Focus is released and the video stopped before the window goes away; the null check
	        // covers a presentation dismissed without init having run.
	        DualSupportUtil.getInstance().abadenAudioFocus();
	        if (getmMoboVideoView() != null) {
	        	getmMoboVideoView().stop();
	        }
	        super.dismiss(); 
	    }
}
