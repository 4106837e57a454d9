/*
 * Serializable topic summary: name, id, image, info text and an integer total.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import java.io.Serializable;

public class Topic implements Serializable{
	
	public String name;
	public String topic_id;
	public String img;
	public String info;
	public int total;
	
}
