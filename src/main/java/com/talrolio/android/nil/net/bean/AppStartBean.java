package com.talrolio.android.nil.net.bean;

import java.io.Serializable;

/**
 * One start of the app, for the statistics server; all values are strings.
 */
public class AppStartBean implements Serializable {
	private static final long serialVersionUID = -6153830178245627409L;
	public String m = "app";
	public String f = "start";
	public String user_id;
	public String start_time;
	public String time_zone;
	public String app_version;
	public String phone_model;
	public String phone_version;
	public String phone_os;
	public String os_language;
}
