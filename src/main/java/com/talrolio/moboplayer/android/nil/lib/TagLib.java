/*
 * Holds fixed tag strings for menu entries and maps a tag to its localized title through string
 * resources. tagArray lists nine tags, and tagArray_X86 keeps its first five plus
 * Channel_Classification. tagArray_GooglePlay and foreignTagArray hold those same five. Every tag
 * in these arrays has a branch in getTitleOf.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.R;

public class TagLib {
	/**
	 * Its value is its own name, and it appears in none of the arrays.
	 */
	public static final String tagOfLeftMenu = "tagOfLeftMenu";
	public static final String tagArray[] = new String[] { 
			"Local_Video", 
			"Downloads", 
			"Streaming", 
			"Setting", 
			"About",
			"YouShow",
			"Channel_Classification",
			"Recommend",
			"Xingyuefang"
			};
	
	public static final String tagArray_X86[] = new String[] { 
			"Local_Video", 
			"Downloads", 
			"Streaming", 
			"Setting", 
			"About", 
			"Channel_Classification"};
	
	public static final String tagArray_GooglePlay[] = new String[] { 
			"Local_Video", 
			"Downloads", 
			"Streaming", 
			"Setting", 
			"About"
			};
	public static final String foreignTagArray[] = new String[] { 
			"Local_Video", 
			"Downloads", 
			"Streaming", 
			"Setting", 
			"About"
			};

	/**
	 * Returns null for a null or unknown tag. Hot_Classification and Personal_Center have titles
	 * but appear in none of the arrays.
	 */
	public static String getTitleOf(String tag, Context con) {
		if (tag == null) {
			return null;
		}
		// Tags compare with case-sensitive equals, so "local_video" gets null. con is only used,
		// and so only needs to be non-null, for a known tag.
		if (tag.equals("Hot_Classification")) {
			return con.getString(R.string.menu_title_hot_classification);
		}else if(tag.equals("Channel_Classification")){
			return con.getString(R.string.menu_title_channel_classification);
		} else if (tag.equals("Personal_Center")) {
			return con.getString(R.string.menu_title_personal_center);
		} else if (tag.equals("Local_Video")) {
			return con.getString(R.string.menu_title_local_video);
		} else if (tag.equals("Setting")) {
			return con.getString(R.string.menu_title_setting);
		} else if (tag.equals("About")) {
			return con.getString(R.string.menu_title_about);
		} else if (tag.equals("Recommend")) {
			return con.getString(R.string.menu_title_recommend);
		}else if (tag.equals("Downloads")) {
			return con.getString(R.string.menu_title_downloads);
		}else if (tag.equals("Streaming")) {
			return con.getString(R.string.menu_title_streaming);
		}else if(tag.equals("YouShow")){
			return con.getString(R.string.menu_title_youshow);
		}else if(tag.equals("Xingyuefang")){
			return con.getString(R.string.menu_title_xingyuefang);
		}
		return null;
	}
}
