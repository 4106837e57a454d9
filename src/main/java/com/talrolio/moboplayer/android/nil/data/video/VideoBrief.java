/*
 * Serializable short video entry with an explicit serialVersionUID of 1.
 */
package com.talrolio.moboplayer.android.nil.data.video;

import java.io.Serializable;

public class VideoBrief implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String show_id;
	public String name;
	public String img;
	
}
