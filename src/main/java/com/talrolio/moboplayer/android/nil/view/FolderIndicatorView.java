/*
 * A LinearLayout that holds one inflated folder row with a white background, green 14sp text and a
 * visible indicator, sized Global.folderIndicatorWidth by Global.folderIndicatorHeight. setData
 * shows a folder's name and picks the plain or encrypted folder icon. It keeps the last data so
 * the icon is reset only when that choice changes.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class FolderIndicatorView extends LinearLayout {
	LinearLayout layout = null;
	LayoutInflater inflater = null;
	ImageView folderImage;
	ImageView folderIndicator;
	TextView folderName;

	Context mContext = null;

	LocalFolderData data = null;

	public FolderIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(context);
		init();
	}

	private void init() {
		layout = (LinearLayout) inflater.inflate(
				R.layout.adapter_folder_item, null);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		folderImage = (ImageView) layout.findViewById(R.id.folder_image);
		folderIndicator = (ImageView) layout
				.findViewById(R.id.folder_indicator);
		folderName = (TextView) layout.findViewById(R.id.folder_text);
		folderName.setTextSize(14);
		folderName.setTextColor(mContext.getResources().getColor(
				R.color.online_title_back_green));
		folderIndicator.setVisibility(View.VISIBLE);
		folderImage.setBackgroundResource(R.drawable.local_folder_2);

		// LayoutParams here resolves to LinearLayout.LayoutParams, inherited from the class, and
		// it fixes the row's size inside this view.
		LayoutParams leftParams = new LayoutParams(
				Global.folderIndicatorWidth,
				Global.folderIndicatorHeight);
		this.addView(layout, leftParams);
	}

	/**
	 * tempData must not be null, because its name is read first.
	 */
	public void setData(LocalFolderData tempData) {
		folderName.setText(tempData.name);
		// The icon is set on the first call, when data is null, or when the encryption flag
		// differs from the last call. For example, two plain folders in a row skip resetting the
		// background.
		if (data == null || data.isEncryptFolder != tempData.isEncryptFolder) {
			if (tempData.isEncryptFolder) {
				folderImage
						.setBackgroundResource(R.drawable.local_folder_encrypt);
			} else {
				folderImage.setBackgroundResource(R.drawable.local_folder_2);
			}
		}
		// Kept for the comparison on the next call.
		data = tempData;
	}
}
