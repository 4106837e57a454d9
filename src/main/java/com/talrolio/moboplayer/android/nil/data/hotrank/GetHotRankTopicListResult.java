/*
 * Response bean whose result field holds Topic entries from the topic package, reused here for the
 * hot-rank list.
 */
package com.talrolio.moboplayer.android.nil.data.hotrank;

import com.talrolio.moboplayer.android.nil.data.BaseBean;
import com.talrolio.moboplayer.android.nil.data.topic.Topic;

import java.util.ArrayList;

public class GetHotRankTopicListResult extends BaseBean{

	public ArrayList<Topic> result;
	
}
