/*
 * Response bean for adding a comment; it declares nothing beyond what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.comment;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class AddCommentResult extends BaseBean{
	
}
