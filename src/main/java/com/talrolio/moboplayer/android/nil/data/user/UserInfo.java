/*
 * User profile response bean with an id, names, and topic and favourite counts.
 */
package com.talrolio.moboplayer.android.nil.data.user;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class UserInfo extends BaseBean{
	
	public String id;
	public String username;
	public String nickname;
	public int topic_amount;
	public int favourite_amount;
	
}
