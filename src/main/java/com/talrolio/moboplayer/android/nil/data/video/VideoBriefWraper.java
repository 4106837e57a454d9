/*
 * Not a BaseBean: it carries its own result_code next to the list of VideoBrief entries.
 */
package com.talrolio.moboplayer.android.nil.data.video;

import java.util.ArrayList;

public class VideoBriefWraper{

	public int result_code;
	public ArrayList<VideoBrief> result;
	
}
