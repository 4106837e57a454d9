package com.talrolio.android.nil.net.bean;

import java.io.Serializable;

/**
 * A user action (e.g. "start_mobo2") for the statistics server; m and f name the module and
 * action there, all values are strings.
 */
public class ActionInfoBean implements Serializable {
	private static final long serialVersionUID = 4407395418231372745L;
	public String m = "action";
	public String f = "add";
	public String user_id;
	public String action_name;
	public String action_time;
	public String time_zone;
	public String app_version;
	public String phone_model;
	public String phone_version;
	public String phone_os;
	public String os_language;
}
