/*
 * Serializable short topic entry: id, text, an integer total, and an is_vote flag.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import java.io.Serializable;

public class TopicBrief  implements Serializable{
	
	public String topic_id;
	public String topic;
	public int total;
	public boolean is_vote;
	
}
