/*
 * Builds the list of quality variants for one online video and tracks which one is selected. The
 * constructor takes the video's default URI as the selection, then init appends each non-null
 * variant in SD, HD720, ED, HD1080 order with its localized title. When a variant equals the
 * default URI, init records its index and title. selectIndexOf later switches the URL, title and
 * index together by list position.
 */
package com.talrolio.moboplayer.android.nil.data;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;

import java.util.ArrayList;

/** 一条网络视频数据扩展 */
public class OnlineVideoDataLib {
	Context mContext = null;
	OnlineVideoData mOnlineVideoData = null;
	/**
	 * Parallel to definitionTitleList; init always adds to both together, so the same index names
	 * one variant.
	 */
	ArrayList<String> definitionList = new ArrayList<String>();
	ArrayList<String> definitionTitleList = new ArrayList<String>();
	String selectUrl = null;
	/**
	 * Stays null, with selectIndex at 0, if the default URI matches no variant.
	 */
	String selectUrlTitle = null;
	int selectIndex = 0;

	public OnlineVideoDataLib(OnlineVideoData data, Context con) {
		mContext = con;
		mOnlineVideoData = data;
		// Set before init so init can find which variant matches it.
		selectUrl = mOnlineVideoData.videoUri;
		init();
	}

	private void init() {
		String tempTitle;
		if (mOnlineVideoData.videoUriSD != null) {
			tempTitle = mContext.getResources().getString(
					R.string.player_online_video_sd);
			definitionList.add(mOnlineVideoData.videoUriSD);
			definitionTitleList.add(tempTitle);
			if (mOnlineVideoData.videoUriSD.equals(selectUrl)) {
				// SD is appended first, so when present its index is always 0.
				selectIndex = 0;
				selectUrlTitle = tempTitle;
			}
		}
		if (mOnlineVideoData.videoUriHD720 != null) {
			tempTitle = mContext.getResources().getString(
					R.string.player_online_video_hd);
			definitionList.add(mOnlineVideoData.videoUriHD720);
			definitionTitleList.add(tempTitle);
			if (mOnlineVideoData.videoUriHD720.equals(selectUrl)) {
				// size() - 1 is the index just appended; e.g. with SD and HD720 present, HD720
				// gets 1. If several variants equal the default URI, the last one checked wins.
				selectIndex = definitionList.size() - 1;
				selectUrlTitle = tempTitle;
			}
		}
		if (mOnlineVideoData.videoUriED != null) {
			tempTitle = mContext.getResources().getString(
					R.string.player_online_video_ed);
			definitionList.add(mOnlineVideoData.videoUriED);
			definitionTitleList.add(tempTitle);
			if (mOnlineVideoData.videoUriED.equals(selectUrl)) {
				selectIndex = definitionList.size() - 1;
				selectUrlTitle = tempTitle;
			}
		}
		if (mOnlineVideoData.videoUriHD1080 != null) {
			tempTitle = mContext.getResources().getString(
					R.string.player_online_video_uhd);
			definitionList.add(mOnlineVideoData.videoUriHD1080);
			definitionTitleList.add(tempTitle);
			if (mOnlineVideoData.videoUriHD1080.equals(selectUrl)) {
				selectIndex = definitionList.size() - 1;
				selectUrlTitle = tempTitle;
			}
		}
	}

	public String getSelectDefinitionUrl() {
		return selectUrl;
	}

	public String getSelectDefinitionTitle() {
		return selectUrlTitle;
	}

	public void selectIndexOf(int index) {
		// index must lie within the list, or get throws.
		selectIndex = index;
		selectUrl = definitionList.get(index);
		selectUrlTitle = definitionTitleList.get(index);
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public ArrayList<String> getDefinitionTitleList() {
		return definitionTitleList;
	}

}
