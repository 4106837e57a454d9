/*
 * Serializable snapshot of a parsed Video, holding its title, header and the URIs for each quality
 * level.
 */
package com.talrolio.moboplayer.android.nil.data.video;

import com.yixia.vparser.model.Video;

import java.io.Serializable;

public class OnlineVideoData implements Serializable{

	/**
	 * Copies the eight fields one by one, so a null video throws NullPointerException.
	 */
	public OnlineVideoData(Video video)
	{
		title =video.title;
		header=video.header;
		videoUri=video.videoUri;
		videoSiteUri=video.videoSiteUri;
		videoUriED=video.videoUriED;
		videoUriHD1080=video.videoUriHD1080;
		videoUriHD720=video.videoUriHD720;
		videoUriSD=video.videoUriSD;
	}
	
	public String title;
	public String header;
	public String videoUri;
	public String videoSiteUri;
	public String videoUriED;
	public String videoUriHD1080;
	public String videoUriHD720;
	public String videoUriSD;
	
}
