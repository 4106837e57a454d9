/*
 * Response bean that adds a single nickname field to what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class GetTopicCreatorResult extends BaseBean{
	
	public String nickname;
	
}
