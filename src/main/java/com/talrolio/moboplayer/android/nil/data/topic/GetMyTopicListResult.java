/*
 * Response bean whose result field holds the current user's topics as Topic entries.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class GetMyTopicListResult extends BaseBean{

	public ArrayList<Topic> result;
	
}
