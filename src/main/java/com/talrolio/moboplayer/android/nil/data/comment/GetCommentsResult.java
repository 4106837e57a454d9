/*
 * Response bean whose result field holds the list of comments returned by the server.
 */
package com.talrolio.moboplayer.android.nil.data.comment;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

import java.util.ArrayList;

public class GetCommentsResult extends BaseBean{
	
	public ArrayList<Comment> result;
	
}
