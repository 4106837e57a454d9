/*
 * Response bean for a topic search: an is_match flag plus the SearchTopicResultItem entries found.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class SearchTopicResult extends BaseBean{

	public boolean is_match;
	public ArrayList<SearchTopicResultItem> result;
	
}
