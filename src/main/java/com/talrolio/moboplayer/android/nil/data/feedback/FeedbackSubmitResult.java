/*
 * Response bean for a feedback submission; it declares nothing beyond what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.feedback;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class FeedbackSubmitResult extends BaseBean{
	
}
