/*
 * Serializable video entry within a topic: show id, name, remark, image, total and is_vote flag.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import java.io.Serializable;

public class TopicVideo implements Serializable{
	
	public String show_id;
	public String name;
	public String remark;
	public String img;
	public int total;
	public boolean is_vote;
	
}
