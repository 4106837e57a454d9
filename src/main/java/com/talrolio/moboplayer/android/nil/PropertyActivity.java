/*
 * Shows a video's stored properties in a dialog-sized window and lets the user pick a subtitle and
 * a sound track. The LocalVideoData passed in the intent fills the text fields, and one radio
 * button is built for each subtitle and each track. Checking a button writes its list position
 * back into the same object. When Back is released, that object is returned as the activity result
 * under the same extra key, while the close button and taps outside the panel only finish.
 */
package com.talrolio.moboplayer.android.nil;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.util.ArrayList;

public class PropertyActivity extends BaseActivity {

	/**
	 * The same key carries the LocalVideoData in the starting intent and in the result intent.
	 */
	public final static String key_of_property_item = "key_of_property_item";

	LocalVideoData mLocalVideoData = null;

	LinearLayout property_layout;
	LinearLayout property_inner_layout;
	TextView property_file_name;
	TextView property_video_name;
	TextView property_video_path;
	TextView property_video_size;
	TextView property_video_format;
	TextView property_video_resolution;
	TextView property_video_full_time;
	TextView property_video_rate;
	TextView property_video_codec_name;
	RadioGroup property_video_subtitle;
	RadioGroup property_video_soundtrack;
	LinearLayout property_subtitle_layout;
	LinearLayout property_soundtrack_layout;

	Button property_close;

	int screenWidth;
	int screenHeight;

	DisplayMetrics dm = null;

	/**
	 * Feeds the view ids of the generated radio buttons; it keeps counting across the subtitle and
	 * sound-track groups.
	 */
	int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property);
		mLocalVideoData = (LocalVideoData) getIntent().getSerializableExtra(
				key_of_property_item);

		// With no data there is nothing to show, so the screen closes and no views or metrics are
		// set up.
		if (mLocalVideoData == null)
			finish();
		else {
			initViews();
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The window keeps a fixed width from Global and wraps its content in height, so the
			// activity looks like a dialog.
			params.width = Global.dialogWidth;
			getWindow().setAttributes(params);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// dm is refilled here from the current display. Padding is an eighth of the width and a
		// tenth of the height, e.g. 1080x1920 gives 135 left/right and 192 top/bottom.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		property_layout.setPadding(screenWidth / 8, screenHeight / 10,
				screenWidth / 8, screenHeight / 10);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 该方法在实体按键按下和抬起的时候调用
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Acting only on ACTION_UP runs stop once per press and not again for the key-down event.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				stop();
				break;
			}
		}

		// The event still goes to the superclass after stop.
		return super.dispatchKeyEvent(event);
	}

	void initViews() {
		property_layout = (LinearLayout) findViewById(R.id.property_layout);
		property_inner_layout = (LinearLayout) findViewById(R.id.property_inner_layout);
		property_file_name = (TextView) findViewById(R.id.property_file_name);
		property_video_name = (TextView) findViewById(R.id.property_video_name);
		property_video_path = (TextView) findViewById(R.id.property_video_path);
		property_video_size = (TextView) findViewById(R.id.property_video_size);
		property_video_format = (TextView) findViewById(R.id.property_video_format);
		property_video_resolution = (TextView) findViewById(R.id.property_video_resolution);
		property_video_full_time = (TextView) findViewById(R.id.property_video_full_time);
		property_video_rate = (TextView) findViewById(R.id.property_video_rate);
		property_video_codec_name = (TextView) findViewById(R.id.property_video_codec_name);
		property_video_subtitle = (RadioGroup) findViewById(R.id.property_video_subtitle);
		property_video_soundtrack = (RadioGroup) findViewById(R.id.property_video_soundtrack);
		property_subtitle_layout = (LinearLayout) findViewById(R.id.property_subtitle_layout);
		property_soundtrack_layout = (LinearLayout) findViewById(R.id.property_soundtrack_layout);

		property_close = (Button) findViewById(R.id.property_close);

		property_layout.setOnClickListener(mClickListener);
		property_inner_layout.setOnClickListener(mClickListener);
		property_close.setOnClickListener(mClickListener);

		// setData runs before the check listeners are attached, so the buttons it checks at start
		// do not write the selection back.
		setData();

		property_video_subtitle
				.setOnCheckedChangeListener(mOnSubtitleCheckedChangeListener);
		property_video_soundtrack
				.setOnCheckedChangeListener(mOnSoundTrackCheckedChangeListener);
	}

	void setData() {
		property_video_name.setText(String.format(
				getString(R.string.property_name), mLocalVideoData.name));
		property_video_path.setText(String.format(
				getString(R.string.property_path), mLocalVideoData.absPath));
		property_video_size
				.setText(String.format(
						getString(R.string.property_size),
						Global.formatFileSize(mLocalVideoData.fileSize)));
		property_video_format.setText(String.format(
				getString(R.string.property_format),
				mLocalVideoData.fileFormat));
		property_video_resolution.setText(String.format(
				getString(R.string.property_resolution),
				mLocalVideoData.resolution));
		property_video_full_time.setText(String.format(
				getString(R.string.property_full_time),
				Global.formatTime(mLocalVideoData.videoFullTime)));
		property_video_rate.setText(String.format(
				getString(R.string.property_rate), mLocalVideoData.maxBitrate));
		property_video_codec_name.setText(String.format(
				getString(R.string.property_codec_name),
				mLocalVideoData.codecName));

		// The subtitle section shows only when subtitleMap has entries, but its buttons come from
		// getSubtitleTitleList.
		if (mLocalVideoData.subtitleMap.size() > 0) {
			property_subtitle_layout.setVisibility(View.VISIBLE);

			ArrayList<String> subtitleList = mLocalVideoData
					.getSubtitleTitleList();

			for (int i = 0; i < subtitleList.size(); i++) {
				RadioButton rb = new RadioButton(this);
				String text = subtitleList.get(i);
				rb.setText(text);

				// The stored index picks the button that starts checked; if it matches no
				// position, none is checked.
				if (i == mLocalVideoData.subtitleSelectedIndex) {
					rb.setChecked(true);
				}

				rb.setButtonDrawable(R.drawable.player_setting_checkbox);

				// The tag keeps the list position i, which the check listener reads back as the
				// selected index.
				rb.setTag(Integer.valueOf(i));
				// Ids rise by two within a group because flag and i both grow, e.g. three
				// subtitles get 0, 2, 4 and leave flag at 3, so two sound tracks then get 3 and 5.
				rb.setId(this.flag++ + i);
				property_video_subtitle.addView(rb);
			}
		} else {
			property_subtitle_layout.setVisibility(View.GONE);
		}

		if (mLocalVideoData.audioMap.size() > 0) {
			property_soundtrack_layout.setVisibility(View.VISIBLE);

			// Built the same way as the subtitle buttons, with ids continuing from where flag
			// stopped.
			ArrayList<String> soundtrackList = mLocalVideoData
					.getSoundTrackList();
			for (int i = 0; i < soundtrackList.size(); i++) {
				RadioButton rb = new RadioButton(this);
				String text = soundtrackList.get(i);
				rb.setText(text);

				if (i == mLocalVideoData.soundTrackSelectedIndex) {
					rb.setChecked(true);
				}

				rb.setButtonDrawable(R.drawable.player_setting_checkbox);

				rb.setTag(Integer.valueOf(i));
				rb.setId(this.flag++ + i);
				property_video_soundtrack.addView(rb);
			}
		} else {
			property_soundtrack_layout.setVisibility(View.GONE);
		}
	}

	void stop() {
		Intent intent = new Intent();
		// The same object passed in, now holding the user's selections, goes back to the caller.
		intent.putExtra(key_of_property_item, mLocalVideoData);
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * Only stop sets a result, so these clicks finish without returning the selections.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == property_layout) {
				// The outer layout surrounds the panel, so a tap outside the panel closes the
				// screen.
				finish();
			} else if (v == property_inner_layout) {

			} else if (property_close == v) {
				finish();
			}
		}
	};

	RadioGroup.OnCheckedChangeListener mOnSubtitleCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The lookup is limited to this group, so the button id only has to be unique within
			// its own group.
			View rb = group.findViewById(checkedId);
			Object obj = rb.getTag();
			// Global.parseInt is given the current index as its second argument, alongside the tag
			// object.
			mLocalVideoData.subtitleSelectedIndex = Global.parseInt(obj,
					mLocalVideoData.subtitleSelectedIndex);
		}
	};

	RadioGroup.OnCheckedChangeListener mOnSoundTrackCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			View rb = group.findViewById(checkedId);
			Object obj = rb.getTag();
			// Same tag-to-index step as for subtitles, applied to the sound-track selection.
			mLocalVideoData.soundTrackSelectedIndex = Global.parseInt(obj,
					mLocalVideoData.soundTrackSelectedIndex);
		}
	};
}
