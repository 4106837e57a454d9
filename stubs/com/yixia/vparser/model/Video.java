/*
 * Stand-in for the video-page parser's model com.yixia.vparser.model.Video: what VParser found.
 */
package com.yixia.vparser.model;

public class Video {

	public String title;
	/** Request headers the stream needs; this parser needs none. */
	public String header;
	/** The stream to play. */
	public String videoUri;
	/** The page the stream was found on. */
	public String videoSiteUri;
	public String videoUriED;
	public String videoUriHD1080;
	public String videoUriHD720;
	public String videoUriSD;
}
