/*
 * Serializable login response holder: return code, message, tokens, expiry, platform keys and
 * openid.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;

public class QQLoginResult implements Serializable {

	public String ret;
	public String pay_token;
	public String pf;
	public int expires_in;
	public String pfkey;
	public String msg;
	public String access_token;
	public String openid;

}
