/*
 * Serializable creator profile made of five string fields: id, name, weibo, qq and image URL.
 */
package com.talrolio.moboplayer.android.nil.data.topic;

import java.io.Serializable;

public class TopicCreator implements Serializable{
	
	public String userId;
	public String userName;
	public String weibo;
	public String qq;
	public String imgUrl;
	
}
