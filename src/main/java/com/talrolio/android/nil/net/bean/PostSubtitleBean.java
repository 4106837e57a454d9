package com.talrolio.android.nil.net.bean;

import java.io.Serializable;

/**
 * A subtitle offered for a media file, posted as JSON to post_subtitle with the device it came
 * from.
 */
public class PostSubtitleBean implements Serializable {
	private static final long serialVersionUID = -1429519706470432761L;
	public String phone_model;
	public String phone_os;
	public String phone_version;
}
