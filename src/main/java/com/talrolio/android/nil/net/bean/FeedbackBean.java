package com.talrolio.android.nil.net.bean;

import java.io.Serializable;

/**
 * A feedback message with the device it came from, posted as JSON to post_feedback.
 */
public class FeedbackBean implements Serializable {
	private static final long serialVersionUID = 2069157426305893402L;
	public String user_id;
	public String app_name;
	public String app_version;
	public String phone_os;
	public String phone_version;
	public String phone_model;
	public String time_zone;
}
