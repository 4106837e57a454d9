/*
 * Response bean for upvoting a show or topic; it declares nothing beyond what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class UpShowOrTopicResult extends BaseBean{
	
}
