/*
 * Serializable record of one comment: who wrote it, when, and its text.
 */
package com.talrolio.moboplayer.android.nil.data.comment;

import java.io.Serializable;

public class Comment  implements Serializable{

	/**
	 * All three fields stay as strings, including the time, exactly as received.
	 */
	public String nickname;
	public String add_time;
	public String content;
	
}
