/*
 * Login response bean that adds a token string to what BaseBean provides.
 */
package com.talrolio.moboplayer.android.nil.data.user;

import com.talrolio.moboplayer.android.nil.data.BaseBean;

public class LoginResult extends BaseBean{
	
	public String token;
}
