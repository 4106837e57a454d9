/*
 * Video detail response bean, holding the descriptive text fields, vote counts and a tree of play
 * sources. After deserialization, call formatHTML to decode six HTML entities in the credit and
 * description fields. getFormatStr does the decoding for each field.
 */
package com.talrolio.moboplayer.android.nil.data.video;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class VideoDetail extends BaseBean{

	//点赞状态
	public boolean canUpOrDown;
	
	public String show_id;
	public String name;
	public String pic;
	public String director;
	public String actor;
	public String nation;
	public String date;
	public String composer;
	public String lyricswriter;
	public String singer;
	public String voice;
	public String teacher;
	public String host;
	public String tv_station;
	public String screenwriter;
	public String producer;
	public String description;
	public int ups;
	public int downs;
	public PlaySource source;
	public int videoKind;
	
	/**
	 * Inner (non-static) classes, so creating one directly needs an enclosing VideoDetail
	 * instance.
	 */
	public class PlaySource
	{
		public ArrayList<SourceInfoArray> basic;
		public ArrayList<SourceInfoArray> other;
	}
		
	/**
	 * One site's group of play addresses, each given as a name, a URL and an integer order.
	 */
	public class SourceInfoArray
	{
		public String site_name;
		public ArrayList<SourceInfo> addresses;
		
		public class SourceInfo
		{
			public String name;
			public String url;
			public int order;
		}
	}
	
	public class PlayInfo
	{
		public String title;
		public String video_id;
		public String link;
		public String playlink;
	}

	
	//将几个不能识别的HTML实体替换为对应字符
	public void formatHTML() {

		// name, pic and show_id are left alone. Each field listed here that was null becomes ""
		// afterwards.
		date = getFormatStr(date);
		director = getFormatStr(director);
		actor = getFormatStr(actor);
		nation = getFormatStr(nation);
		screenwriter = getFormatStr(screenwriter);
		producer = getFormatStr(producer);
		host = getFormatStr(host);
		tv_station = getFormatStr(tv_station);
		voice = getFormatStr(voice);
		singer = getFormatStr(singer);
		lyricswriter = getFormatStr(lyricswriter);
		composer = getFormatStr(composer);
		teacher = getFormatStr(teacher);
		description  = getFormatStr(description);
    }
	
	/**
	 * Null input gives "", never null. replaceAll treats the first argument as a regex, but none
	 * of these entity strings contain regex metacharacters. Example: "A&amp;B" becomes "A&B".
	 */
	public String getFormatStr(String ystr) {
		String str = "";
		if(ystr == null){
			return str;
		}
		str = ystr.replaceAll("&apos;", "\'");
		// Order matters: "&amp;" is decoded after "&apos;" but before the others. For example,
		// "&amp;quot;" becomes "&quot;" here and then "\"" on the next line, while "&amp;apos;"
		// stays as "&apos;".
		str = str.replaceAll("&amp;", "&");
		str = str.replaceAll("&quot;", "\"");
		str = str.replaceAll("&nbsp;", " ");
		str = str.replaceAll("&lt;", "<");
		str = str.replaceAll("&middot;", "·");
		return str;
	}
}
